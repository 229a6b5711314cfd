/* Stand-in for the XQuery engine's type manager (oracle.xml.xquery.types), written from this project's calls. */
package oracle.xml.xquery.types;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.tokens.QNameToken;

/**
 * The types, global elements and global attributes known in a scope: the built-in types and those
 * of imported schemas (see SchemaManager), looked up here and then in the enclosing scope.
 * Also builds the types that sequence types name.
 */
public class XQueryTypeManager {
    private final XQueryTypeManager m_parent;
    private final Map<QNameToken, XQueryTypeNode> m_types = new LinkedHashMap<QNameToken, XQueryTypeNode>();
    private final Map<QNameToken, XQueryTypeNode> m_elements = new LinkedHashMap<QNameToken, XQueryTypeNode>();
    private final Map<QNameToken, XQueryTypeNode> m_attributes = new LinkedHashMap<QNameToken, XQueryTypeNode>();

    /** A manager that asks parent (may be null) for what it does not know. */
    public XQueryTypeManager(XQueryTypeManager parent) {
        m_parent = parent;
    }

    /** The type of that name (built-in or from a schema), or null. */
    public XQueryType findType(QNameToken name) {
        XQueryType t = RootTypeManager.INSTANCE.findType(name);
        for (XQueryTypeManager m = this; t == null && m != null; m = m.m_parent) {
            t = m.m_types.get(name);
        }
        return t;
    }

    /** The global element declaration of that name, as element(name, type), or null. */
    public XQueryType findElement(QNameToken name) {
        for (XQueryTypeManager m = this; m != null; m = m.m_parent) {
            if (m.m_elements.containsKey(name)) {
                return m.m_elements.get(name);
            }
        }
        return null;
    }

    /** The global attribute declaration of that name, or null. */
    public XQueryType findAttribute(QNameToken name) {
        for (XQueryTypeManager m = this; m != null; m = m.m_parent) {
            if (m.m_attributes.containsKey(name)) {
                return m.m_attributes.get(name);
            }
        }
        return null;
    }

    public void addType(QNameToken name, XQueryTypeNode type) {
        m_types.put(name, type);
    }

    public void addElement(QNameToken name, XQueryTypeNode element) {
        m_elements.put(name, element);
    }

    public void addAttribute(QNameToken name, XQueryTypeNode attribute) {
        m_attributes.put(name, attribute);
    }

    // ---- types named by sequence types ----

    /**
     * element(test, typeName): with no type name, the global declaration of that name when one is
     * known (so the type tree has the schema's content), else an element whose type is looked up
     * on first use (xs:anyType when none is declared).
     */
    public XQueryTypeNode createElementType(final NameTest test, final QNameToken typeName) {
        XQueryType decl = typeName == null && test.asQName() != null ? findElement(test.asQName()) : null;
        return decl != null ? (XQueryTypeNode) decl : new XQueryTypeElementNode(test, new XQueryTypeElementOrAttributeNode.TypeRef() {
            public XQueryTypeNode get() {
                return declaredType(test, typeName, true);
            }
        }, null);
    }

    /** attribute(test, typeName), resolved as createElementType does. */
    public XQueryTypeNode createAttributeType(final NameTest test, final QNameToken typeName) {
        XQueryType decl = typeName == null && test.asQName() != null ? findAttribute(test.asQName()) : null;
        return decl != null ? (XQueryTypeNode) decl : new XQueryTypeAttributeNode(test, new XQueryTypeElementOrAttributeNode.TypeRef() {
            public XQueryTypeNode get() {
                return declaredType(test, typeName, false);
            }
        }, null);
    }

    /** schema-element(name): the global declaration, or element(name) when none is known. */
    public XQueryTypeNode createSchemaElementType(QNameToken name) {
        XQueryType t = findElement(name);
        return t != null ? (XQueryTypeNode) t : createElementType(new NameTest(name), null);
    }

    /** schema-attribute(name): the global declaration, or attribute(name) when none is known. */
    public XQueryTypeNode createSchemaAttributeType(QNameToken name) {
        XQueryType t = findAttribute(name);
        return t != null ? (XQueryTypeNode) t : createAttributeType(new NameTest(name), null);
    }

    /** document-node(content) (content null for any document). */
    public XQueryTypeNode createDocumentType(XQueryTypeNode content) {
        return content == null ? XQueryType.DOCUMENT : new XQueryTypeKindNode(XQueryType.KIND_DOCUMENT, "document-node", content);
    }

    /** processing-instruction(target) (target null for any). */
    public XQueryTypeNode createPIType(String target) {
        return target == null ? XQueryType.ANYPI : new XQueryTypePINode(target);
    }

    private XQueryTypeNode declaredType(NameTest test, QNameToken typeName, boolean element) {
        if (typeName != null) {
            XQueryType t = findType(typeName);
            return t != null ? (XQueryTypeNode) t : (element ? XQueryType.ANYTYPE : XQueryType.ANYSIMPLETYPE);
        }
        QNameToken name = test.asQName();
        XQueryType decl = name == null ? null : (element ? findElement(name) : findAttribute(name));
        if (decl != null) {
            return (XQueryTypeNode) decl.effectiveType();
        }
        return element ? XQueryType.ANYTYPE : XQueryType.ANYSIMPLETYPE;
    }
}
