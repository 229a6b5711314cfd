/* Stand-in for the host IDE's lexer token (oracle.javatools.parser), written from this project's calls. */
package oracle.javatools.parser;

public interface LexerToken {
  int getToken();

  int getStartOffset();

  int getEndOffset();
}
