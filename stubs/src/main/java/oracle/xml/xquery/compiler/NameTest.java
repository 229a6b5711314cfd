/* Stand-in for the XQuery engine's name test (oracle.xml.xquery.compiler), written from this project's calls. */
package oracle.xml.xquery.compiler;

import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.basic.Basic_QNameToken;

/** A name test: a QName (kind 0), "prefix:*" (1), "*:local" (2) or "*" (3). */
public class NameTest {
    public static final int QNAME = 0;
    public static final int NAMESPACE_WILDCARD = 1;
    public static final int LOCAL_WILDCARD = 2;
    public static final int WILDCARD = 3;

    public static final NameTest ANY = new NameTest(WILDCARD, null, null, null);

    private final int m_kind;
    private final String m_prefix;
    private final String m_local;
    private final String m_uri;

    /** A test of the given kind; local and uri are null where the kind leaves them open. */
    public NameTest(int kind, String prefix, String local, String uri) {
        m_kind = kind;
        m_prefix = prefix;
        m_local = local;
        m_uri = uri;
    }

    /** A QName test (kind 0) for the name. */
    public NameTest(QNameToken name) {
        this(QNAME, name.getPrefix(), name.getName(), name.getURI());
    }

    public int getKind() {
        return m_kind;
    }

    public String getLocalNCName() {
        return m_local;
    }

    public String getURI() {
        return m_uri;
    }

    public String getPrefix() {
        return m_prefix;
    }

    /** The name tested, or null for wildcards. */
    public QNameToken asQName() {
        return m_kind == QNAME ? Basic_QNameToken.create(m_local, m_uri, m_prefix, null) : null;
    }

    /** True when a node of the given namespace URI and local name passes the test. */
    public boolean matches(String uri, String local) {
        String u = uri == null ? "" : uri;
        switch (m_kind) {
        case QNAME:
            return m_local.equals(local) && (m_uri == null ? "" : m_uri).equals(u);
        case NAMESPACE_WILDCARD:
            return (m_uri == null ? "" : m_uri).equals(u);
        case LOCAL_WILDCARD:
            return m_local.equals(local);
        default:
            return true;
        }
    }

    public String toString() {
        switch (m_kind) {
        case QNAME:
            return m_prefix == null || m_prefix.length() == 0 ? m_local : m_prefix + ":" + m_local;
        case NAMESPACE_WILDCARD:
            return m_prefix + ":*";
        case LOCAL_WILDCARD:
            return "*:" + m_local;
        default:
            return "*";
        }
    }
}
