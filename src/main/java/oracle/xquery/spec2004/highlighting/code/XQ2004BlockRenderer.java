/*
 * Supplies syntax coloring for XQuery 2004 text by lexing blocks with XQ2004Lexer and translating
 * each numeric token code it reports into a registered style name.
 */
package oracle.xquery.spec2004.highlighting.code;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.language.LexerBlockRenderer;
import oracle.javatools.parser.Lexer;

public class XQ2004BlockRenderer extends LexerBlockRenderer
{
  public XQ2004BlockRenderer(TextBuffer buffer)
  {
    super(buffer);
  }

  @Override
  protected Lexer createLexer()
  {
    // A fresh lexer for each call; the lexer keeps its own token cache.
    return new XQ2004Lexer();
  }

  @Override
  protected String mapTokenToStyleName(int lexerToken)
  { 
        // Code 9 and any code not listed here fall back to the renderer's default style name.
        switch (lexerToken) {
        case 1:
            return "x-xquery-comment-style";
        case 2: 
            return "x-xquery-identifier-style";
        case 3:
            return "x-xquery-literal-style";
        case 4:
            return "x-xquery-markup-style";
        case 5:
            return "x-xquery-plain-style";
        case 6:
            return "x-xquery-qname-identifier-style";
        case 7:
            return "x-xquery-qname-markup-style";
        case 8:
            return "x-xquery-qname-functioncall-style";
        case 10:
            return "x-xquery-keyword-style";
        default:
            return getDefaultStyleName();
        }

  }
}
