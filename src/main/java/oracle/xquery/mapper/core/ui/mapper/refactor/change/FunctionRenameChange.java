/*
 * Produces the text edits that rename an XQuery function by passing the new name given at
 * construction to the function's editor.
 */
package oracle.xquery.mapper.core.ui.mapper.refactor.change;

import java.io.File;
import java.util.List;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;

public class FunctionRenameChange
{   
  protected File m_file;
  protected String m_newName;
  protected IXQueryFunction m_function;
  
  //-------------------------------------------------------------------------
  //      public
  //------------------------------------------------------------------------- 
  public FunctionRenameChange(String name, File file, IXQueryFunction function, String newName)
  {     
    m_file = file;
    m_function = function;
    m_newName = newName;
  }
  
  public List<CodeChange> getChanges()
  {
    // The list comes straight from the editor, with no copy or null check.
    List<CodeChange> renameChanges = m_function.getEditor().renameFunction(m_newName);
    return renameChanges;
  }
  
}
