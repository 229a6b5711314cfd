/* Stand-in for the XQuery engine's complex type node (oracle.xml.xquery.types), written from this project's calls. */
package oracle.xml.xquery.types;

import oracle.xml.xquery.tokens.QNameToken;

/**
 * A complex type; effectiveTypeNode() is its content: attributes then the content model, as one
 * sequence (or a simple type for simple content).
 */
public class XQueryTypeComplexNode extends XQueryTypeNode {
    private final QNameToken m_name;
    private final XQueryTypeNode m_base;
    private XQueryTypeNode m_content;
    private boolean m_mixed;

    /** A complex type of the given name (null if anonymous) derived from base; set its content after. */
    public XQueryTypeComplexNode(QNameToken name, XQueryTypeNode base) {
        m_name = name;
        m_base = base;
    }

    public int kind() {
        return KIND_COMPLEX;
    }

    public QNameToken name() {
        return m_name;
    }

    public XQueryTypeNode getBaseType() {
        return m_base;
    }

    public void setContent(XQueryTypeNode content) {
        m_content = content;
    }

    public XQueryTypeNode effectiveTypeNode() {
        return m_content == null ? EMPTY_SEQ : m_content;
    }

    public boolean isMixed() {
        return m_mixed;
    }

    public void setMixed(boolean mixed) {
        m_mixed = mixed;
    }

    public String toString() {
        return m_name != null ? m_name.getName() : "complexType";
    }
}
