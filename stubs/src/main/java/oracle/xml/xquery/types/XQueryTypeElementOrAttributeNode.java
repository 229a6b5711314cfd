/* Stand-in for the XQuery engine's element or attribute type node (oracle.xml.xquery.types), written from this project's calls. */
package oracle.xml.xquery.types;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.tokens.QNameToken;

/** An element or attribute of a name test and a type (effectiveTypeNode()). */
public abstract class XQueryTypeElementOrAttributeNode extends XQueryTypeNode {
    /** Supplies a type when it is first asked for (schema types may refer to themselves). */
    public interface TypeRef {
        XQueryTypeNode get();
    }

    private final NameTest m_nameTest;
    private XQueryTypeNode m_type;
    private TypeRef m_typeRef;
    private final QNameToken m_declName;

    /** Of name test and type; declName is the global declaration's name (schema-element), else null. */
    protected XQueryTypeElementOrAttributeNode(NameTest nameTest, XQueryTypeNode type, QNameToken declName) {
        m_nameTest = nameTest;
        m_type = type;
        m_declName = declName;
    }

    /** Of name test and a type resolved on first use. */
    protected XQueryTypeElementOrAttributeNode(NameTest nameTest, TypeRef type, QNameToken declName) {
        this(nameTest, (XQueryTypeNode) null, declName);
        m_typeRef = type;
    }

    public NameTest nameTest() {
        return m_nameTest;
    }

    public QNameToken name() {
        return m_declName;
    }

    public XQueryTypeNode effectiveTypeNode() {
        if (m_type == null && m_typeRef != null) {
            m_type = m_typeRef.get();
            m_typeRef = null;
        }
        return m_type == null ? ANYTYPE : m_type;
    }

    public boolean isMixed() {
        return effectiveTypeNode().isMixed();
    }

    public String toString() {
        return m_nameTest.toString();
    }
}
