/* Stand-in for the XQuery engine's token factory (oracle.xml.xquery.tokens), written from this project's calls. */
package oracle.xml.xquery.tokens;

import javax.xml.namespace.QName;

import oracle.xml.xquery.tokens.basic.Basic_QNameToken;

/** Makes the engine's tokens. */
public class TokenFactory {
    /** A QName token of the name's namespace URI, local part and prefix. */
    public QNameToken createQName(QName name) {
        return Basic_QNameToken.create(name.getLocalPart(), name.getNamespaceURI(), name.getPrefix(), null);
    }

    /** A QName token of local name, namespace URI and prefix. */
    public QNameToken createQName(String name, String uri, String prefix) {
        return Basic_QNameToken.create(name, uri, prefix, null);
    }
}
