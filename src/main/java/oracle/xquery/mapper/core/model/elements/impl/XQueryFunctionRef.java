package oracle.xquery.mapper.core.model.elements.impl;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.elements.IXQueryFunctionRef;
import oracle.xquery.mapper.core.model.prologElements.IFunctionDecl;

public class XQueryFunctionRef implements IXQueryFunctionRef
  {
    /**
     * A null function or declaration gives a null name, and a declaration without a parameter list
     * gives arity 0.
     */
    XQueryFunctionRef(IXQueryFunction   xqFunc)
      {
        IFunctionDecl   funcDecl = (xqFunc == null) ? null : xqFunc.getFunctionDecl();
            
        m_name = (funcDecl == null) ? null : funcDecl.getName();
        m_arity = (funcDecl != null && funcDecl.getParameters() != null) ?
            funcDecl.getParameters().size() : 0;
      }
    
    XQueryFunctionRef(QName qname, int arity)
      {
        m_name = qname;
        m_arity = arity;
      }
    
  /**
   * @return  Returns the name of the XQuery function.
   * 
   * @see IFunctionDecl#getName()
   */
  public QName getName()
    {
      return m_name;
    }
  
  /**
   * @return  Returns the arity of the XQuery function, i.e. the number of parameters.
   * 
   * @see IFunctionDecl#getParameters()
   */
  public int getArity()
    {
      return m_arity;
    }
  
  /**
   * Checks the given function reference against the same. A comparison is done on name and arity.
   * 
   * @return  Returns true, if both the name and arity is the same and false otherwise.
   */
  public boolean equals(IXQueryFunctionRef  xqFuncRef)
    {
      if (xqFuncRef == null)
        return false;
      
      // A null name never matches by name and arity. The fallback is the inherited Object
      // comparison, so such a reference equals only itself.
      if (m_name != null && m_name.equals(xqFuncRef.getName()) && m_arity == xqFuncRef.getArity())
        return true;
      else
        return super.equals(xqFuncRef);
    }
  
  /**
   * Checks the given function against the same. A comparison is done on name and arity.
   * 
   * @return  Returns true, if both the name and arity is the same and false otherwise.
   */
  public boolean equals(IXQueryFunction   xqFunc)
    {
      // The wrapper is a fresh object, so the identity fallback can never succeed here. True comes
      // only from a matching non-null name and an equal arity.
      return equals(new XQueryFunctionRef(xqFunc));
    }
  
  /*
   * @see java.lang.Object#toString()
   */
  public String toString()
    {
      // An arity of 2 ends the text with "(2)".
      return "Function Ref: " + QNameUtil.qNameToString(m_name) + "(" + m_arity + ")";
    }
  
  //  Private variables
  
  private QName           m_name;
  private int             m_arity;
  }
