/* Stand-in for the XML parser's qualified name (oracle.xml.util.QxName), written from this project's calls. */
package oracle.xml.util;

import javax.xml.namespace.QName;

public class QxName {

    private final String mNamespaceURI;
    private final String mLocalName;

    public QxName(String namespaceURI, String localName) {
        mNamespaceURI = namespaceURI == null ? "" : namespaceURI;
        mLocalName = localName;
    }

    /** The same name as a javax.xml.namespace.QName. */
    public QName toQName() {
        return new QName(mNamespaceURI, mLocalName);
    }

    public String toString() {
        return toQName().toString();
    }
}
