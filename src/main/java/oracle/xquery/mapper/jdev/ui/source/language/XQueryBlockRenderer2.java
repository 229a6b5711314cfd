/*
 * Turns a block of XQuery text into styled fragments: the base renderer drives the lexer made by
 * createLexer, and each token type it gets back is mapped to one of the XQueryStyles2 style names.
 * An IllegalStateException from the base rendering is logged and not passed on.
 */
package oracle.xquery.mapper.jdev.ui.source.language;

import java.util.logging.Logger;

import javax.swing.text.Document;

import oracle.ide.Context;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.language.LexerBlockRenderer;
import oracle.javatools.editor.language.StyledFragmentsList;
import oracle.javatools.parser.Lexer;
import oracle.tip.tools.ide.utils.LogUtil;

public class XQueryBlockRenderer2
    extends LexerBlockRenderer {
  /**
   * The document and IDE context are kept only for createLexer; XQueryLanguageModule2 builds this
   * renderer with both set to null.
   */
  public XQueryBlockRenderer2(TextBuffer textBuffer, Context context,
                              Document doc) {
    super(textBuffer);
    m_doc = doc;
    m_context = context;
  }

  public void renderBlock(StyledFragmentsList fragmentsList,
                          int blockStartOffset, int blockEndOffset,
                          int clipStartOffset, int clipEndOffset) {
    // An IllegalStateException from the base renderer is logged with its stack trace and not
    // rethrown, so the caller sees a normal return.
    try {
      super.renderBlock(fragmentsList, blockStartOffset, blockEndOffset,
                        clipStartOffset, clipEndOffset);
    } catch (IllegalStateException ise) {
      LogUtil.logStackTrace(XQueryBlockRenderer2.class.getName(), ise);
    }
  }

  protected Lexer createLexer() {
    // The stored document must be a BasicDocument, since it is cast here to build the lexer.
    return new XQueryLexer2((BasicDocument)m_doc, m_context);
  }

  protected String mapTokenToStyleName(int token) {
    // Token types 1 to 10 are the values XQueryLexer2 reports; any other value, such as the -1 the
    // lexer holds before its first token, falls back to the default style.
    switch (token) {
      // use the specified token number to return an appropriate style name
    case 1:
      return XQueryStyles2.XQUERY_COMMENT_STYLE;
    case 2:
      return XQueryStyles2.XQUERY_IDENTIFIER_STYLE;
    case 3:
      return XQueryStyles2.XQUERY_LITERAL_STYLE;
    case 4:
      return XQueryStyles2.XQUERY_MARKUP_STYLE;
    case 5:
      return XQueryStyles2.XQUERY_PLAIN_STYLE;
    case 6:
      return XQueryStyles2.XQUERY_QNAME_IDENTIFIER_STYLE;
    case 7:
      return XQueryStyles2.XQUERY_QNAME_MARKUP_STYLE;
    case 8:
      return XQueryStyles2.XQUERY_QNAME_FUNCTIONCALL_STYLE;
    case 9:
      return XQueryStyles2.XQUERY_ANNOTATION_STYLE;
    case 10:
      return XQueryStyles2.XQUERY_KEYWORD_STYLE;
    default:
      return getDefaultStyleName();
    }
  }

  private Logger log = Logger.getLogger(getClass().getName());
  private Context m_context;
  private javax.swing.text.Document m_doc;

}
