/*
 * Drives renaming of an XQuery function in the IDE. The constructor takes the function from a
 * context property and records its local name as the old name. The dialog collects and checks the
 * new local name. The search criteria pass the function and the dialog on to the URL handler.
 * createDialog and createSearchCriteria are framework hooks, and the criteria cast getDialog() to
 * the inner dialog type.
 */
package oracle.xquery.mapper.jdev.ui.refactor;

import java.util.Iterator;

import javax.xml.namespace.QName;

import oracle.ide.Context;
import oracle.jdeveloper.refactoring.criteria.SearchCriteria;
import oracle.jdeveloper.refactoring.executor.RefactoringRenameActionHandler;
import oracle.xml.util.XMLUtil;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.prologElements.IFunctionDecl;
import oracle.xquery.mapper.jdev.ui.structure.explorer.XQueryFunctionElement;

import org.w3c.dom.DOMException;

/**
 * Defines the functionality for the XQuery rename XQuery function action.
 */

public class XQueryFunctionRenameActionHandler
        extends RefactoringRenameActionHandler<XQueryFunctionElement,
                                               XQueryFunctionRenameActionHandler.XQueryRenameDialog> {

    private IXQueryFunction xqFunction;

    public XQueryFunctionRenameActionHandler(Context context) {
        super(context);
        // Only an IXQueryFunction stored under this property sets the function and the old name;
        // any other value leaves both unset.
        Object xqFunc = context.getProperty("xquery_refactoring_context_property");
        if(xqFunc instanceof IXQueryFunction) {
            xqFunction = (IXQueryFunction)xqFunc;
            // The old name is the local part only, without prefix or namespace, matching what the
            // dialog edits.
            oldName = xqFunction.getFunctionDecl().getName().getLocalPart();
        }
    }

    protected SearchCriteria createSearchCriteria() {
        return new XQueryFunctionRenameCriteria(xqFunction, (XQueryRenameDialog)getDialog(),
                                                getContext());
    }

    protected XQueryRenameDialog createDialog() {
        return new XQueryRenameDialog(getContext(), xqFunction);
    }
    
    /**
     * The rename dialog class for renaming XQuery function.
     */
    protected class XQueryRenameDialog extends BasicRenameDialog {

        public static final String XQUERY_RENAME_FUNCTION_HELP_ID = "f1_xqry_ren_func";
        
        private IXQueryFunction xqFunction;
        
        /**
         * Creates the dialog.
         * 
         * @param context the current IDE context.  
         * @param xqFunc the function being renamed
         */
        public XQueryRenameDialog(Context context, IXQueryFunction xqFunc) {
            // The dialog starts with the function's current local name as its text.
            super(context, xqFunc.getFunctionDecl().getName().getLocalPart(), "");
            this.xqFunction = xqFunc;
        }

        /**
         * @return the dialog title
         */
        public String getTitle() {
            return "XQUERY";
        }

        /**
         * Method implements check of the name entered in the dialog.
         * Checks if entered name is valid prefix and is not used by another function
         * of the module.
         *
         * @return if valid
         */
        public boolean checkInputValid() {
            // The message is cleared first, so an earlier error does not stay visible once the
            // input becomes valid.
            setMessage(null, false);
            
            String newName = getNewName();
            // An unchanged or empty name is rejected without a message. For example, with old name
            // "foo", both "foo" and "" return false.
            boolean isValid = !newName.equals(XQueryFunctionRenameActionHandler.this.oldName) && newName.length() > 0;            
            if (isValid) {
                try {
                    // The new name must pass XMLUtil.validatePrefix, and the exception's message
                    // becomes the error shown.
                    XMLUtil.validatePrefix(newName);
                } catch (DOMException de) {
                    isValid = false;
                    setMessage(de.getMessage(), true);
                }
            }
            
            if(isValid) {
                Iterator iterator = xqFunction.getModel().getFunctions().iterator();
                while(iterator.hasNext()) {
                    IXQueryFunction function = (IXQueryFunction)iterator.next();
                    IFunctionDecl functionDecl = function.getFunctionDecl();                    
                    String funcNs = xqFunction.getFunctionDecl().getName().getNamespaceURI();
                    // The candidate QName uses the renamed function's namespace. So renaming to
                    // "b" clashes with a function b in that same namespace but not with a b in
                    // another one.
                    QName newQName = new QName(funcNs, newName);
                    if(functionDecl.getName().equals(newQName)) {
                        isValid = false;
                        setMessage(I18NXQueryUtils.getFormattedResource("already.has.function", newName), true);
                        break;
                    }
                }
            }
            return isValid;
        }

        /**
         * @return the appropriate help topic
         */
        public String getHelpTopicID() {
            return XQUERY_RENAME_FUNCTION_HELP_ID;
        }        
    }
}
