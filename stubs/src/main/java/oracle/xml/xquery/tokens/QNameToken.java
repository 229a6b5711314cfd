/* Stand-in for the XQuery engine's QName token (oracle.xml.xquery.tokens), written from this project's calls. */
package oracle.xml.xquery.tokens;

import javax.xml.namespace.QName;

/** A qualified name: prefix, local name and namespace URI. Equal when URI and local name are. */
public class QNameToken {
    private final String m_prefix;
    private final String m_name;
    private final String m_uri;

    /** A name with the given local part, namespace URI and prefix (null URI and prefix become ""). */
    public QNameToken(String name, String uri, String prefix) {
        m_name = name;
        m_uri = uri == null ? "" : uri;
        m_prefix = prefix == null ? "" : prefix;
    }

    /** The local name. */
    public String getName() {
        return m_name;
    }

    public String getPrefix() {
        return m_prefix;
    }

    public String getURI() {
        return m_uri;
    }

    public QName asQName() {
        return new QName(m_uri, m_name, m_prefix);
    }

    public boolean equals(Object o) {
        if (!(o instanceof QNameToken)) {
            return false;
        }
        QNameToken t = (QNameToken) o;
        return m_uri.equals(t.m_uri) && m_name.equals(t.m_name);
    }

    public int hashCode() {
        return m_uri.hashCode() * 31 + m_name.hashCode();
    }

    public String toString() {
        return m_prefix.length() == 0 ? m_name : m_prefix + ":" + m_name;
    }
}
