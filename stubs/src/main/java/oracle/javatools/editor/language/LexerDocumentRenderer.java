/* Stand-in for the host IDE's lexer-driven document renderer (oracle.javatools.editor.language), written from this project's
   calls: renders a region by handing the whole document, as one block, to the block renderer the subclass creates. */
package oracle.javatools.editor.language;

import oracle.javatools.buffer.LineMap;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.parser.Lexer;

public abstract class LexerDocumentRenderer implements DocumentRenderer {
  private final LanguageSupport mSupport;
  private BlockRenderer mBlockRenderer;

  public LexerDocumentRenderer(LanguageSupport support) {
    mSupport = support;
  }

  public BasicDocument getDocument() {
    return mSupport.getDocument();
  }

  public TextBuffer getTextBuffer() {
    BasicDocument doc = getDocument();
    return doc == null ? null : doc.getTextBuffer();
  }

  public boolean isMultiLineToken(int token) {
    return false;
  }

  protected abstract BlockRenderer createBlockRenderer();

  protected abstract Lexer createLexer();

  public StyledFragmentsList renderLines(int startLine, int endLine) {
    StyledFragmentsList list = new StyledFragmentsList();
    LineMap lines = getTextBuffer().getLineMap();
    renderRegion(list, lines.getLineStartOffset(startLine), lines.getLineEndOffset(endLine));
    return list;
  }

  public void renderRegion(StyledFragmentsList fragmentsList, int startOffset, int endOffset) {
    BlockRenderer renderer;
    synchronized (this) {
      if (mBlockRenderer == null) {
        mBlockRenderer = createBlockRenderer();
      }
      renderer = mBlockRenderer;
    }
    if (renderer != null) {
      renderer.renderBlock(fragmentsList, 0, getTextBuffer().getLength(), startOffset, endOffset);
    }
  }
}
