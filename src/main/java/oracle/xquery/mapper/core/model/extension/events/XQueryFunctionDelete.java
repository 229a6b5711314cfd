/*
 * Marks a function's removal: the removed function is the affected one, and the change type is
 * FN_DELETE.
 */
package oracle.xquery.mapper.core.model.extension.events;

import oracle.xquery.mapper.core.model.elements.IXQueryFunction;

public class XQueryFunctionDelete extends XQueryModelChange {

  XQueryFunctionDelete(IXQueryFunction fn)
    {
      super(fn);
      m_changeType = XQueryModelChangeEvent.Type.FN_DELETE;
    }
}
