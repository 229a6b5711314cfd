/*
 * Holds the function being renamed or deleted and the rename dialog, so the URL handlers can read
 * the declaration's QName and the new local name from the search operation's criteria.
 * getOperationName and getShortTitle identify the operation, and the delete criteria subclass
 * overrides both.
 */
package oracle.xquery.mapper.jdev.ui.refactor;

import oracle.ide.Context;
import oracle.jdeveloper.refactoring.criteria.AbstractSearchCriteria;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;

/**
 * The class represents the Rename XQuery function search criteria.
 */
public class XQueryFunctionRenameCriteria
        extends AbstractSearchCriteria {

    private IXQueryFunction xqFunction;
    
    private XQueryFunctionRenameActionHandler.XQueryRenameDialog renameDialog;
    
    /**
     * Constructor.
     *
     * @param xqFunction xquery function for renaming 
     * @param dialog
     * @param context a global IDE context 
     */
    public XQueryFunctionRenameCriteria(IXQueryFunction xqFunction,
                                  XQueryFunctionRenameActionHandler.XQueryRenameDialog dialog,
                                  Context context) {
        super(context);
        this.xqFunction = xqFunction;
        renameDialog = dialog;
    }

    public String getOperationName() {
        return "RENAME_XQUERY_FUNCTION";
    }

    public String getShortTitle() {
        return I18NXQueryUtils.getResource("rename.xquery.function");
    }

    public IXQueryFunction getFunction() {
        return xqFunction;
    }

    /**
     * The rename URL handler reads getNewName() from this dialog when applying changes and when
     * selecting the renamed function in the mapper.
     */
    public XQueryFunctionRenameActionHandler.XQueryRenameDialog getRenameDialog() {
        return renameDialog;
    }

}
