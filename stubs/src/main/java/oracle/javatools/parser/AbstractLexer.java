/* Stand-in for the host IDE's lexer base class (oracle.javatools.parser), written from this project's calls. */
package oracle.javatools.parser;

import oracle.javatools.buffer.ReadTextBuffer;

public abstract class AbstractLexer implements Lexer {
  protected ReadTextBuffer textBuffer;
  protected int currentPos;

  public ReadTextBuffer getTextBuffer() {
    return textBuffer;
  }

  public void setTextBuffer(ReadTextBuffer buffer) {
    textBuffer = buffer;
    currentPos = 0;
  }

  public void setPosition(int offset) {
    currentPos = offset;
  }

  /** The token a lexer fills in; its type and offsets are set by the lexer. */
  public static class DefaultLexerToken implements LexerToken {
    private int mToken;
    private int mStartOffset;
    private int mEndOffset;

    public int getToken() {
      return mToken;
    }

    public void setToken(int token) {
      mToken = token;
    }

    public int getStartOffset() {
      return mStartOffset;
    }

    public void setStartOffset(int offset) {
      mStartOffset = offset;
    }

    public int getEndOffset() {
      return mEndOffset;
    }

    public void setEndOffset(int offset) {
      mEndOffset = offset;
    }
  }
}
