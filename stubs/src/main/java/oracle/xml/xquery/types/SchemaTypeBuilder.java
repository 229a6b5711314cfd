/* Part of the stand-in for the XQuery engine's schema import (oracle.xml.xquery.types): xmlbeans schema types to type trees. */
package oracle.xml.xquery.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.xdbc.Context;

import org.apache.xmlbeans.SchemaGlobalAttribute;
import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaLocalAttribute;
import org.apache.xmlbeans.SchemaParticle;
import org.apache.xmlbeans.SchemaType;

/** Builds type trees from a compiled schema; each schema type is built once (types may recur). */
class SchemaTypeBuilder {
    private final Context m_context;
    private final Map<SchemaType, XQueryTypeNode> m_built = new HashMap<SchemaType, XQueryTypeNode>();

    SchemaTypeBuilder(Context ctx) {
        m_context = ctx;
    }

    XQueryTypeNode globalElement(final SchemaGlobalElement e) {
        return new XQueryTypeElementNode(new NameTest(token(e.getName())), new XQueryTypeElementOrAttributeNode.TypeRef() {
            public XQueryTypeNode get() {
                return type(e.getType());
            }
        }, token(e.getName()));
    }

    XQueryTypeNode globalAttribute(SchemaGlobalAttribute a) {
        return new XQueryTypeAttributeNode(new NameTest(token(a.getName())), type(a.getType()), token(a.getName()));
    }

    XQueryTypeNode type(SchemaType st) {
        if (st == null) {
            return XQueryType.ANYTYPE;
        }
        XQueryTypeNode done = m_built.get(st);
        if (done != null) {
            return done;
        }
        if (st.isBuiltinType()) {
            XQueryType t = RootTypeManager.INSTANCE.findType(token(st.getName()));
            return t != null ? (XQueryTypeNode) t : (st.isSimpleType() ? XQueryType.ANYSIMPLETYPE : XQueryType.ANYTYPE);
        }
        QNameToken name = st.getName() == null ? null : token(st.getName());
        if (st.isSimpleType()) {
            XQueryTypeSimpleNode node;
            // List and union types keep no item or member types, only anySimpleType as base, while
            // XML Schema gives each list an item type and each union its member types.
            switch (st.getSimpleVariety()) {
            case SchemaType.LIST:
                node = new XQueryTypeSimpleNode(name, XQueryType.ANYSIMPLETYPE, XQueryTypeSimpleNode.LIST);
                break;
            case SchemaType.UNION:
                node = new XQueryTypeSimpleNode(name, XQueryType.ANYSIMPLETYPE, XQueryTypeSimpleNode.UNION);
                break;
            default:
                XQueryTypeNode base = type(st.getBaseType());
                node = new XQueryTypeSimpleNode(name, base instanceof XQueryTypeSimpleNode ? (XQueryTypeSimpleNode) base
                                                : XQueryType.ANYSIMPLETYPE, XQueryTypeSimpleNode.ATOMIC);
            }
            m_built.put(st, node);
            return node;
        }
        XQueryTypeComplexNode node = new XQueryTypeComplexNode(name, type(st.getBaseType()));
        m_built.put(st, node);
        List<XQueryTypeNode> content = new ArrayList<XQueryTypeNode>();
        if (st.getAttributeModel() != null) {
            // Only declared attributes are read; an attribute wildcard (anyAttribute) is left out,
            // while XML Schema admits undeclared attributes that match it.
            for (SchemaLocalAttribute a : st.getAttributeModel().getAttributes()) {
                if (a.getUse() == SchemaLocalAttribute.PROHIBITED) {
                    continue;
                }
                XQueryTypeNode attr = new XQueryTypeAttributeNode(new NameTest(token(a.getName())), type(a.getType()), null);
                content.add(a.getUse() == SchemaLocalAttribute.REQUIRED ? attr : XQueryTypeNode.occur(attr, 0, 1));
            }
        }
        switch (st.getContentType()) {
        case SchemaType.SIMPLE_CONTENT:
            content.add(st.getContentBasedOnType() != null ? type(st.getContentBasedOnType()) : XQueryType.ANYSIMPLETYPE);
            break;
        case SchemaType.ELEMENT_CONTENT:
        case SchemaType.MIXED_CONTENT:
            if (st.getContentModel() != null) {
                content.add(particle(st.getContentModel()));
            }
            break;
        default:
            break;
        }
        node.setMixed(st.getContentType() == SchemaType.MIXED_CONTENT);
        node.setContent(XQueryTypeNode.sequence(content));
        return node;
    }

    private XQueryTypeNode particle(SchemaParticle p) {
        XQueryTypeNode node;
        switch (p.getParticleType()) {
        case SchemaParticle.SEQUENCE:
        case SchemaParticle.CHOICE:
        case SchemaParticle.ALL:
            List<XQueryTypeNode> members = new ArrayList<XQueryTypeNode>();
            for (SchemaParticle child : p.getParticleChildren()) {
                members.add(particle(child));
            }
            node = p.getParticleType() == SchemaParticle.SEQUENCE ? XQueryTypeNode.sequence(members)
                : p.getParticleType() == SchemaParticle.CHOICE ? XQueryTypeNode.choice(members) : XQueryTypeNode.all(members);
            break;
        case SchemaParticle.ELEMENT:
            final SchemaType type = p.getType();
            node = new XQueryTypeElementNode(new NameTest(token(p.getName())), new XQueryTypeElementOrAttributeNode.TypeRef() {
                public XQueryTypeNode get() {
                    return type(type);
                }
            }, null);
            break;
        // Wildcard particles (xs:any) become any element of any type, without the namespace
        // constraint and processContents that XML Schema applies to them.
        default:
            node = XQueryType.ANYELEMENT;
        }
        return XQueryTypeNode.occur(node, p.getIntMinOccurs(), p.getMaxOccurs() == null ? -1 : p.getIntMaxOccurs());
    }

    private QNameToken token(QName name) {
        String prefix = m_context.getPrefix(name.getNamespaceURI());
        return new QNameToken(name.getLocalPart(), name.getNamespaceURI(), prefix);
    }
}
