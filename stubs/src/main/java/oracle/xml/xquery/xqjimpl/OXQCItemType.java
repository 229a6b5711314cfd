/* Stand-in for the XQuery engine's XQJ item type (oracle.xml.xquery.xqjimpl), written from this project's calls. */
package oracle.xml.xquery.xqjimpl;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQSequenceType;

import oracle.xml.xquery.types.RootTypeManager;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.xdbc.Context;

/** An XQJ item type (and sequence type: the item type with an occurrence). */
public class OXQCItemType implements XQItemType {
    /** XQBASETYPE_* number to the xs: type name, matched by name (UNSIGNED_LONG is unsignedLong). */
    private static final Map<Integer, QName> c_baseTypes = new HashMap<Integer, QName>();

    static {
        for (Field f : XQItemType.class.getFields()) {
            if (!f.getName().startsWith("XQBASETYPE_")) {
                continue;
            }
            String key = f.getName().substring(11).replace("_", "");
            for (Field t : XQueryType.class.getFields()) {
                if (t.getName().replace("_", "").equals(key)) {
                    try {
                        QNameToken name = ((XQueryType) t.get(null)).name();
                        if (name != null && RootTypeManager.INSTANCE.findType(name) != null) {
                            c_baseTypes.put(f.getInt(null), new QName(Context.XS_NS, name.getName(), "xs"));
                        }
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    private final int m_kind;
    private final int m_baseType;
    private final QName m_typeName;
    private final QName m_nodeName;
    private final int m_occurrence;
    private String m_piName;

    /** A type of item kind (XQITEMKIND_*), base type (XQBASETYPE_*), type name, node name and occurrence (OCC_*). */
    public OXQCItemType(int kind, int baseType, QName typeName, QName nodeName, int occurrence) {
        m_kind = kind;
        m_baseType = baseType;
        m_typeName = typeName != null ? typeName : c_baseTypes.get(baseType);
        m_nodeName = nodeName;
        m_occurrence = occurrence;
    }

    /** The XQBASETYPE_* number of the xs: type of that local name, or 0. */
    static int baseTypeOf(String localName) {
        for (Map.Entry<Integer, QName> e : c_baseTypes.entrySet()) {
            if (e.getValue().getLocalPart().equals(localName)) {
                return e.getKey();
            }
        }
        return 0;
    }

    void setPIName(String name) {
        m_piName = name;
    }

    public int getItemKind() {
        return m_kind;
    }

    public int getItemOccurrence() {
        return m_occurrence;
    }

    public XQItemType getItemType() {
        return this;
    }

    /**
     * These getters return the stored value for any item kind, unlike XQJ, where getBaseType,
     * getNodeName and getPIName throw when the item kind does not carry that property.
     */
    public int getBaseType() throws XQException {
        return m_baseType;
    }

    public QName getTypeName() throws XQException {
        return m_typeName;
    }

    public QName getNodeName() throws XQException {
        return m_nodeName;
    }

    public URI getSchemaURI() {
        return null;
    }

    /**
     * Both flags are fixed at false here whatever the kind or type.
     */
    public boolean isAnonymousType() {
        return false;
    }

    public boolean isElementNillable() {
        return false;
    }

    public String getPIName() throws XQException {
        return m_piName;
    }

    public boolean equals(Object o) {
        if (!(o instanceof OXQCItemType)) {
            return false;
        }
        OXQCItemType t = (OXQCItemType) o;
        return t.m_kind == m_kind && t.m_baseType == m_baseType && t.m_occurrence == m_occurrence
            && String.valueOf(t.m_nodeName).equals(String.valueOf(m_nodeName));
    }

    public int hashCode() {
        return m_kind * 31 + m_baseType;
    }

    public String toString() {
        String s;
        switch (m_kind) {
        case XQITEMKIND_ATOMIC:
            s = m_typeName == null ? "xs:anyAtomicType" : "xs:" + m_typeName.getLocalPart();
            break;
        case XQITEMKIND_ELEMENT:
        case XQITEMKIND_DOCUMENT_ELEMENT:
            s = "element(" + (m_nodeName == null ? "*" : m_nodeName.toString()) + ")";
            s = m_kind == XQITEMKIND_ELEMENT ? s : "document-node(" + s + ")";
            break;
        case XQITEMKIND_ATTRIBUTE:
            s = "attribute(" + (m_nodeName == null ? "*" : m_nodeName.toString()) + ")";
            break;
        case XQITEMKIND_DOCUMENT:
            s = "document-node()";
            break;
        case XQITEMKIND_TEXT:
            s = "text()";
            break;
        case XQITEMKIND_COMMENT:
            s = "comment()";
            break;
        case XQITEMKIND_PI:
            s = "processing-instruction(" + (m_piName == null ? "" : m_piName) + ")";
            break;
        case XQITEMKIND_NODE:
            s = "node()";
            break;
        default:
            s = "item()";
        }
        switch (m_occurrence) {
        case XQSequenceType.OCC_ZERO_OR_ONE:
            return s + "?";
        case XQSequenceType.OCC_ZERO_OR_MORE:
            return s + "*";
        case XQSequenceType.OCC_ONE_OR_MORE:
            return s + "+";
        default:
            return s;
        }
    }
}
