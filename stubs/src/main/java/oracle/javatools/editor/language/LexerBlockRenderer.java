/* Stand-in for the host IDE's lexer-driven block renderer (oracle.javatools.editor.language), written from this project's calls:
   lexes the block with the subclass's lexer and styles each token by the style name the subclass maps its type to. Token end
   offsets are taken as inclusive; where tokens overlap, the later one wins. The tokens are kept until the buffer changes. */
package oracle.javatools.editor.language;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.EditorProperties;
import oracle.javatools.parser.AbstractLexer;
import oracle.javatools.parser.Lexer;

public abstract class LexerBlockRenderer implements BlockRenderer {
  private final TextBuffer mBuffer;
  private Lexer mLexer;
  private int[] mTokens = new int[0];
  private int mTokenCount;
  private String mCacheKey;

  public LexerBlockRenderer(TextBuffer buffer) {
    mBuffer = buffer;
  }

  protected abstract Lexer createLexer();

  protected abstract String mapTokenToStyleName(int token);

  public String getDefaultStyleName() {
    return BuiltInStyles.BASE_PLAIN_STYLE;
  }

  public void renderBlock(StyledFragmentsList fragmentsList, int blockStartOffset, int blockEndOffset,
                          int clipStartOffset, int clipEndOffset) {
    StyleRegistry registry = EditorProperties.getProperties().getStyleRegistry();
    synchronized (this) {
      lexBlock(blockStartOffset, blockEndOffset);
      int i = 0;
      while (i < mTokenCount && mTokens[3 * i + 1] <= clipStartOffset) {
        i++;
      }
      for (; i < mTokenCount && mTokens[3 * i] < clipEndOffset; i++) {
        BaseStyle style = registry.lookupStyle(mapTokenToStyleName(mTokens[3 * i + 2]));
        if (style == null) {
          style = registry.lookupStyle(getDefaultStyleName());
        }
        fragmentsList.addFragment(mTokens[3 * i], mTokens[3 * i + 1], style);
      }
    }
  }

  private void lexBlock(int blockStart, int blockEnd) {
    mBuffer.readLock();
    try {
      String key = mBuffer.getChangeId() + ":" + blockStart + ":" + blockEnd;
      if (key.equals(mCacheKey)) {
        return;
      }
      mCacheKey = key;
      mTokenCount = 0;
      int length = Math.min(blockEnd, mBuffer.getLength());
      if (mLexer == null) {
        mLexer = createLexer();
      }
      mLexer.setTextBuffer(mBuffer);
      mLexer.setPosition(blockStart);
      AbstractLexer.DefaultLexerToken token = new AbstractLexer.DefaultLexerToken();
      for (int guard = 2 * (length - blockStart) + 16; guard > 0; guard--) {
        int type = mLexer.lex(token);
        int start = Math.max(token.getStartOffset(), blockStart);
        if (token.getStartOffset() < 0 || start >= length) {
          break;
        }
        int end = Math.min(token.getEndOffset() + 1, length);
        if (end > start) {
          add(start, end, type);
        }
      }
    } catch (RuntimeException e) {
      // keep the tokens lexed so far
    } finally {
      mBuffer.readUnlock();
    }
  }

  private void add(int start, int end, int type) {
    if (3 * mTokenCount + 3 > mTokens.length) {
      int[] tokens = new int[Math.max(48, 2 * mTokens.length)];
      System.arraycopy(mTokens, 0, tokens, 0, 3 * mTokenCount);
      mTokens = tokens;
    }
    mTokens[3 * mTokenCount] = start;
    mTokens[3 * mTokenCount + 1] = end;
    mTokens[3 * mTokenCount + 2] = type;
    mTokenCount++;
  }
}
