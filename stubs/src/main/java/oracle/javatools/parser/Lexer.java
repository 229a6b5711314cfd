/* Stand-in for the host IDE's editor lexer interface (oracle.javatools.parser), written from this project's calls. */
package oracle.javatools.parser;

import oracle.javatools.buffer.ReadTextBuffer;

public interface Lexer {
  void setTextBuffer(ReadTextBuffer buffer);

  void setPosition(int offset);

  /** Fills the token with the next token from the current position and returns its type. */
  int lex(LexerToken token);

  /** Makes the next lex() return the last token again. */
  void backup();
}
