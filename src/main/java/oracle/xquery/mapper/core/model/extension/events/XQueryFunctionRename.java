/*
 * Records a change to only a function's name: it keeps the affected function and the new name as a
 * string, tagged FN_RENAME.
 */
package oracle.xquery.mapper.core.model.extension.events;

import oracle.xquery.mapper.core.model.elements.IXQueryFunction;

public class XQueryFunctionRename extends XQueryModelChange {
  
  XQueryFunctionRename(IXQueryFunction fn, String newName)
    {
      super(fn);
      m_newName = newName;
      m_changeType = XQueryModelChangeEvent.Type.FN_RENAME;
    }
  
  public String getNewname()
    {
      return m_newName;
    }
  
  // Private variables
  
  private String m_newName;
}
