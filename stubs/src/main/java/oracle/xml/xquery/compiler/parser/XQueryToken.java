/* Stand-in for the XQuery engine's token (oracle.xml.xquery.compiler.parser.XQueryToken), written from this project's calls. */
package oracle.xml.xquery.compiler.parser;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonToken;

/**
 * A lexed token: number, text, char offsets (stop inclusive), line (1-based), column (0-based)
 * and token index. The text may differ from the original source text (e.g. expanded entity
 * references in element content).
 */
public class XQueryToken extends CommonToken {
    private String mOriginalText;

    public XQueryToken(CharStream input, int type, int channel, int start, int stop) {
        super(input, type, channel, start, stop);
    }

    /** An imaginary token that names a syntax node. */
    public XQueryToken(int type, String text) {
        super(type, text);
    }

    /** The source text of the token as written. */
    public String getOriginalText() {
        if (mOriginalText != null) {
            return mOriginalText;
        }
        return getText() == null ? "" : getText();
    }

    public void setOriginalText(String text) {
        mOriginalText = text;
    }
}
