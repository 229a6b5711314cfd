/* Stand-in for the XQuery engine's simple type node (oracle.xml.xquery.types), written from this project's calls. */
package oracle.xml.xquery.types;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.tokens.QNameToken;

/** A simple type: atomic, list or union; built in or from a schema (named or anonymous). */
public class XQueryTypeSimpleNode extends XQueryTypeNode {
    public static final int ATOMIC = 1;
    public static final int LIST = 2;
    public static final int UNION = 3;

    private final QNameToken m_name;
    private final XQueryTypeSimpleNode m_base;
    private final int m_variety;

    /** A simple type of the given name (null if anonymous), base type and variety (ATOMIC, LIST, UNION). */
    public XQueryTypeSimpleNode(QNameToken name, XQueryTypeSimpleNode base, int variety) {
        m_name = name;
        m_base = base;
        m_variety = variety;
    }

    public int kind() {
        return m_variety == ATOMIC ? KIND_ATOMIC : KIND_SIMPLE_NON_ATOMIC;
    }

    public QNameToken name() {
        return m_name;
    }

    public NameTest nameTest() {
        if (m_name != null) {
            return new NameTest(m_name);
        }
        return m_base == null ? null : m_base.nameTest();
    }

    public XQueryTypeSimpleNode getBaseType() {
        return m_base;
    }

    public String toString() {
        return m_name != null ? m_name.getName() : (m_base != null ? m_base.toString() : "anySimpleType");
    }
}
