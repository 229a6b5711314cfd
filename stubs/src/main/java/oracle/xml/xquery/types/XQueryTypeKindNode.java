/* Part of the stand-in for the XQuery engine's type tree (oracle.xml.xquery.types). */
package oracle.xml.xquery.types;

/** A leaf of one node kind: empty, text, comment, namespace or document (with its content). */
class XQueryTypeKindNode extends XQueryTypeNode {
    private final int m_kind;
    private final String m_label;
    private final XQueryTypeNode m_content;

    XQueryTypeKindNode(int kind, String label, XQueryTypeNode content) {
        m_kind = kind;
        m_label = label;
        m_content = content;
    }

    public int kind() {
        return m_kind;
    }

    public XQueryTypeNode effectiveTypeNode() {
        return m_content == null ? this : m_content;
    }

    public String toString() {
        return m_label;
    }
}
