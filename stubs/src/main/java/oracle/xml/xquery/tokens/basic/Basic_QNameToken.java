/* Stand-in for the XQuery engine's basic QName token (oracle.xml.xquery.tokens.basic), written from this project's calls. */
package oracle.xml.xquery.tokens.basic;

import oracle.xml.xquery.tokens.QNameToken;

/** The plain QName token. */
public class Basic_QNameToken extends QNameToken {
    private Basic_QNameToken(String name, String uri, String prefix) {
        super(name, uri, prefix);
    }

    /** A token of local name, namespace URI and prefix; the last argument (a source token) is unused. */
    public static QNameToken create(String name, String uri, String prefix, Object source) {
        return new Basic_QNameToken(name, uri, prefix);
    }
}
