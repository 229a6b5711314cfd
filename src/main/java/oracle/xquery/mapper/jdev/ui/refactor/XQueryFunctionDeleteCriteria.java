/*
 * Search criteria for deleting an XQuery function; they keep the rename criteria's function and
 * dialog and change only the operation name and short title. Because they extend the rename
 * criteria, the delete URL handler accepts them through its instanceof check.
 */
package oracle.xquery.mapper.jdev.ui.refactor;

import oracle.ide.Context;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;

/**
 * Delete XQuery function search criteria.
 */

public class XQueryFunctionDeleteCriteria extends XQueryFunctionRenameCriteria {

    /**
     * Operation id for delete; it differs from the rename criteria's id.
     */
    private static final String OPERATION_NAME = "DELETE_XQUERY_FUNCTION";


    public XQueryFunctionDeleteCriteria(IXQueryFunction xqFunction,
                                  XQueryFunctionRenameActionHandler.XQueryRenameDialog dlg,
                                  Context ctx) {
        super(xqFunction, dlg, ctx);
    }

    public String getOperationName() {
        return OPERATION_NAME;
    }

    public String getShortTitle() {
        return I18NXQueryUtils.getResource("delete.xquery.function");
    }

}
