/* Stand-in for the older XQuery engine dialect's token (weblogic.xml.query.compiler.parser), a thin adapter over the oracle.xml.xquery stand-in, written from this project's calls. */
package weblogic.xml.query.compiler.parser;

/** A lexed token: its kind, text, source text and character offset. */
public class XQueryToken {
    private final oracle.xml.xquery.compiler.parser.XQueryToken m_token;

    /** The token of the oracle.xml.xquery stand-in's lexer. */
    public XQueryToken(oracle.xml.xquery.compiler.parser.XQueryToken token) {
        m_token = token;
    }

    public int getType() {
        return m_token.getType();
    }

    public String getText() {
        return m_token.getText();
    }

    /** The token as written in the source. */
    public String getOriginalText() {
        String s = m_token.getOriginalText();
        return s == null ? "" : s;
    }

    /** The offset of the token's first character. */
    public int getOffset() {
        return m_token.getStartIndex();
    }
}
