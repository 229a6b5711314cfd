/*
 * Carries a signature change for an existing function: the affected function plus its new name,
 * parameters and return type, tagged FN_SIGNATURE_CHANGE, built through the package-private
 * constructor that XQueryModelEventFactory calls.
 */
package oracle.xquery.mapper.core.model.extension.events;

import java.util.ArrayList;
import java.util.List;

import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;

public class XQueryFunctionEdit extends XQueryModelChange {
  
  XQueryFunctionEdit(IXQueryFunction fn, String newName, List<INamedType> fnParams, 
      ISequenceTypeDeclaration returnType)
    {
      super(fn);
      m_newName = newName;
      // The parameters are copied into this object's own list, so later edits to the caller's list
      // do not show here; a null list throws NullPointerException.
      m_newFnParams.addAll(fnParams);
      m_newReturnType = returnType;
      m_changeType = XQueryModelChangeEvent.Type.FN_SIGNATURE_CHANGE;
    }
  
  public String getNewName()
    {
      return m_newName;
    }
  public List<INamedType> getFnParams()
    {
      return m_newFnParams;
    }
  public ISequenceTypeDeclaration getReturnType()
    {
      return m_newReturnType;
    }
  
  // Private variables
  
  private String m_newName;
  private List<INamedType> m_newFnParams= new ArrayList<INamedType>();
  private ISequenceTypeDeclaration m_newReturnType;

}
