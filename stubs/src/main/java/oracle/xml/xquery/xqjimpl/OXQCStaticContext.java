/* Stand-in for the XQuery engine's XQJ static context (oracle.xml.xquery.xqjimpl), written from this project's calls. */
package oracle.xml.xquery.xqjimpl;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.xquery.XQConstants;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQStaticContext;

import oracle.xml.xquery.xdbc.Context;

/** The XQJ static context: namespaces, base URI, default namespaces and the XQJ settings. */
public class OXQCStaticContext implements XQStaticContext {
    private final Map<String, String> m_namespaces = new LinkedHashMap<String, String>();
    private String m_defaultCollation = "http://www.w3.org/2005/xpath-functions/collation/codepoint";
    private String m_baseURI = "";
    private String m_defaultElementNamespace = "";
    private String m_defaultFunctionNamespace = Context.FN_NS;
    private XQItemType m_contextItemType;
    private int m_constructionMode = XQConstants.CONSTRUCTION_MODE_PRESERVE;
    private int m_orderingMode = XQConstants.ORDERING_MODE_ORDERED;
    private int m_emptyOrder = XQConstants.DEFAULT_ORDER_FOR_EMPTY_SEQUENCES_LEAST;
    private int m_boundarySpace = XQConstants.BOUNDARY_SPACE_STRIP;
    private int m_copyPreserve = XQConstants.COPY_NAMESPACES_MODE_PRESERVE;
    private int m_copyInherit = XQConstants.COPY_NAMESPACES_MODE_INHERIT;
    private int m_bindingMode = XQConstants.BINDING_MODE_IMMEDIATE;
    private int m_holdability = XQConstants.HOLDTYPE_HOLD_CURSORS_OVER_COMMIT;
    private int m_language = XQConstants.LANGTYPE_XQUERY;
    private int m_scrollability = XQConstants.SCROLLTYPE_FORWARD_ONLY;
    private int m_queryTimeout;

    /** The default static context: the predeclared namespaces xml, xs, xsi, fn and local. */
    public OXQCStaticContext() {
        m_namespaces.putAll(new Context().getAllNamespaces());
    }

    /** A copy of another static context. */
    public OXQCStaticContext(XQStaticContext other) throws XQException {
        for (String prefix : other.getNamespacePrefixes()) {
            m_namespaces.put(prefix, other.getNamespaceURI(prefix));
        }
        m_defaultCollation = other.getDefaultCollation();
        m_baseURI = other.getBaseURI();
        m_defaultElementNamespace = other.getDefaultElementTypeNamespace();
        m_defaultFunctionNamespace = other.getDefaultFunctionNamespace();
        m_contextItemType = other.getContextItemStaticType();
        m_constructionMode = other.getConstructionMode();
        m_orderingMode = other.getOrderingMode();
        m_emptyOrder = other.getDefaultOrderForEmptySequences();
        m_boundarySpace = other.getBoundarySpacePolicy();
        m_copyPreserve = other.getCopyNamespacesModePreserve();
        m_copyInherit = other.getCopyNamespacesModeInherit();
        m_bindingMode = other.getBindingMode();
        m_holdability = other.getHoldability();
        m_language = other.getQueryLanguageTypeAndVersion();
        m_scrollability = other.getScrollability();
        m_queryTimeout = other.getQueryTimeout();
    }

    public String[] getNamespacePrefixes() {
        return m_namespaces.keySet().toArray(new String[m_namespaces.size()]);
    }

    public String getNamespaceURI(String prefix) throws XQException {
        if (prefix == null || !m_namespaces.containsKey(prefix)) {
            throw new XQException("prefix not declared: " + prefix);
        }
        return m_namespaces.get(prefix);
    }

    /** Declares a prefix; an empty URI undeclares it. */
    public void declareNamespace(String prefix, String uri) throws XQException {
        if (prefix == null || uri == null) {
            throw new XQException("null prefix or URI");
        }
        if (uri.length() == 0) {
            m_namespaces.remove(prefix);
        } else {
            m_namespaces.put(prefix, uri);
        }
    }

    public String getDefaultElementTypeNamespace() {
        return m_defaultElementNamespace;
    }

    public void setDefaultElementTypeNamespace(String uri) throws XQException {
        m_defaultElementNamespace = check(uri);
    }

    public String getDefaultFunctionNamespace() {
        return m_defaultFunctionNamespace;
    }

    public void setDefaultFunctionNamespace(String uri) throws XQException {
        m_defaultFunctionNamespace = check(uri);
    }

    public XQItemType getContextItemStaticType() {
        return m_contextItemType;
    }

    public void setContextItemStaticType(XQItemType type) {
        m_contextItemType = type;
    }

    public String getDefaultCollation() {
        return m_defaultCollation;
    }

    public void setDefaultCollation(String uri) throws XQException {
        m_defaultCollation = check(uri);
    }

    public int getConstructionMode() {
        return m_constructionMode;
    }

    /**
     * Stores any int unchecked, as do the other int mode setters of this class. XQJ has these
     * throw XQException when the value is not one of the matching XQConstants, which this stub
     * never does.
     */
    public void setConstructionMode(int mode) {
        m_constructionMode = mode;
    }

    public int getOrderingMode() {
        return m_orderingMode;
    }

    public void setOrderingMode(int mode) {
        m_orderingMode = mode;
    }

    public int getDefaultOrderForEmptySequences() {
        return m_emptyOrder;
    }

    public void setDefaultOrderForEmptySequences(int order) {
        m_emptyOrder = order;
    }

    public int getBoundarySpacePolicy() {
        return m_boundarySpace;
    }

    public void setBoundarySpacePolicy(int policy) {
        m_boundarySpace = policy;
    }

    public int getCopyNamespacesModePreserve() {
        return m_copyPreserve;
    }

    public void setCopyNamespacesModePreserve(int mode) {
        m_copyPreserve = mode;
    }

    public int getCopyNamespacesModeInherit() {
        return m_copyInherit;
    }

    public void setCopyNamespacesModeInherit(int mode) {
        m_copyInherit = mode;
    }

    public String getBaseURI() {
        return m_baseURI;
    }

    public void setBaseURI(String uri) throws XQException {
        m_baseURI = check(uri);
    }

    public int getBindingMode() {
        return m_bindingMode;
    }

    public void setBindingMode(int mode) {
        m_bindingMode = mode;
    }

    public int getHoldability() {
        return m_holdability;
    }

    public void setHoldability(int holdability) {
        m_holdability = holdability;
    }

    public int getQueryLanguageTypeAndVersion() {
        return m_language;
    }

    public void setQueryLanguageTypeAndVersion(int language) {
        m_language = language;
    }

    public int getScrollability() {
        return m_scrollability;
    }

    public void setScrollability(int scrollability) {
        m_scrollability = scrollability;
    }

    public int getQueryTimeout() {
        return m_queryTimeout;
    }

    /**
     * Accepts a negative number of seconds, which XQJ rejects with XQException.
     */
    public void setQueryTimeout(int seconds) {
        m_queryTimeout = seconds;
    }

    private static String check(String value) throws XQException {
        if (value == null) {
            throw new XQException("null value");
        }
        return value;
    }
}
