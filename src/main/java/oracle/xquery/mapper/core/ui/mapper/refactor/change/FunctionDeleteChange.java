/*
 * Produces the text edits that delete an XQuery function. It takes the edits from the function's
 * own editor and then appends the model editor's main function body edits for the same function
 * name and arity.
 */
package oracle.xquery.mapper.core.ui.mapper.refactor.change;

import java.io.File;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.impl.XQueryModelEditor;

public class FunctionDeleteChange
{
  protected File m_File = null;
  protected IXQueryFunction m_function = null;
  //-------------------------------------------------------------------------
  //      public
  //------------------------------------------------------------------------- 
  public FunctionDeleteChange(String name, File file, IXQueryFunction function)
  {
    m_File = file;
    m_function = function;
  }
  
  public List<CodeChange> getChanges()
  {
    List<CodeChange> deleteChanges = m_function.getEditor().deleteFunction();
    
    QName fnName = m_function.getFunctionDecl().getName();
    List<INamedType> params = m_function.getFunctionDecl().getParameters();
    // A null parameter list counts as arity 0, so it matches the same way as an empty list.
    int arity = (params == null) ? 0 : params.size();
    
    // The model's editor must be an XQueryModelEditor, or the cast throws ClassCastException. Its
    // edits are appended to the list that deleteFunction returned.
    deleteChanges.addAll(((XQueryModelEditor)m_function.getModel().getEditor()).getRemoveMainFunctionBodyChangesForFunction(fnName, arity));
    return deleteChanges;
  }
 

}
