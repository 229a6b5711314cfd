package oracle.xquery.mapper.core.model.util;

import javax.xml.namespace.QName;

import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.QNameUtil;

/**
 * Class used to represent a XQuery variable reference (e.g $a/b/c) 
 */
public class Reference  {
    public enum BranchKind {MAPPING, CONDITIONAL, CYCLING};
    
    private QName  m_name;
    private XPath  m_path;
    /**
     * Null when built with one of the two shorter constructors, and toString then omits the type.
     */
    private BranchKind m_kind;
    
    public Reference(QName name)  {
        m_name = name;  
    }
    
    public Reference(QName name, XPath path)  {
        m_name = name;
        m_path = path;
    }
    
    public Reference(QName name, XPath path, BranchKind kind)  {
        m_name = name;
        m_path = path;
        m_kind = kind;
    }
    
    /**
     * Return a new reference with newTail appended to the original path.
     * if original path is null, newTail will be the new path
     * 
     * @param newTail 
     * @return
     */
    public Reference createRefWithExtendedXPath( XPath newTail) {
        // A new Reference is returned with the same name and kind. With no current path, newTail
        // becomes the path as is.
        if (m_path == null) {
            return new Reference(m_name, newTail, m_kind);
        }
        XPath extXPath = m_path.createXPathExtendedWith(newTail);
        return new Reference(m_name, extXPath, m_kind);
    }
    
    public QName getVarName() {
        return m_name;
    }
    
    public XPath getPath() {
        return m_path;
    }
    
    public BranchKind getKind() {
        return m_kind;
    }
    
    /**
     * Construct the '$'-prefixed QName string for the Reference Name and add XPath string to it.
     * Compared to {@link #toString()} method, names are rendered using the given context,
     * and the type string is not appended at the end.
     * @param xdbcCtxt
     * @return
     */
    public String constructRefCode(Context xdbcCtxt) {
        // Either part may be null, and with both null the result is "".
        StringBuilder sb = new StringBuilder();
        if (m_name != null) {
            sb.append("$").append(QNameUtil.qNameToString(m_name, xdbcCtxt));
        }
        if (m_path != null) {
            sb.append(m_path.toString(xdbcCtxt));
        }
        return sb.toString();
    }
    
    @Override
    public String toString() {
        // Names are rendered without a context, and " Type:" plus the kind name is appended when a
        // kind is set. The result is therefore not usable as code; constructRefCode produces that.
        StringBuilder sb = new StringBuilder();
        if (m_name != null) {
            String varName = QNameUtil.qNameToString(m_name);
            sb.append("$").append(varName);
        }
        if (m_path != null) {
            sb.append(m_path.toString());
        }
        if (m_kind != null) {
            sb.append(" Type:").append(m_kind.name());
        }
        return sb.toString();
    }
}
