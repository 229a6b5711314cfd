/*
 * Handles the run, library-import, rename-function, delete-function and set-as-main commands when
 * the context's node is an XQuery node. handleEvent dispatches by command id. The two refactorings
 * go through XQueryRefactorUtils, and rename runs the IDE rename command with the selected
 * function stored in the context. Run opens the run dialog, and import lets the user pick a
 * library file and imports its target namespace into the current model. update enables run and
 * set-as-main only for main modules.
 */
package oracle.xquery.mapper.jdev.ui.source.actions.controllers;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.cmd.RenameCommand;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.dialogs.MessageDialog;
import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.util.PrologUtil;
import oracle.xquery.mapper.core.ui.mapper.dialogs.executexquery.RunXQueryDelegate;
import oracle.xquery.mapper.jdev.api.XQueryMapperApi;
import oracle.xquery.mapper.jdev.api.XQueryModule;
import oracle.xquery.mapper.jdev.common.xml.chooser.XQueryLibraryChooser;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;
import oracle.xquery.mapper.jdev.ui.refactor.XQueryRefactorUtils;
import oracle.xquery.mapper.jdev.ui.structure.explorer.XQueryFunctionElement;

public class XQueryController implements Controller {
	/**
	 * Command ids are looked up or registered once, when the class loads, and compared with the
	 * action's id in both handleEvent and update.
	 */
	private static final int RUN_XQUERY_CMD_ID =
	Ide.findOrCreateCmdID("xquery.mapper.run"); //$NON-NLS-1$
    public static final int IMPORT_LIBRARY_XQUERY_CMD_ID =
        Ide.findOrCreateCmdID("xquery.mapper.import.library"); //$NON-NLS-1$
    public static final int RENAME_FUNCTION_XQUERY_CMD_ID =
        Ide.findOrCreateCmdID("xquery.mapper.rename.function"); //$NON-NLS-1$
    public static final int DELETE_FUNCTION_XQUERY_CMD_ID =
        Ide.findOrCreateCmdID("xquery.mapper.delete.function"); //$NON-NLS-1$
    public static final int SET_MAIN_FUNCTION_XQUERY_CMD_ID = 
        Ide.findOrCreateCmdID("xquery.mapper.main.function"); //$NON-NLS-1$
    
    /**
     * Context property under which rename stores the selected function before the rename command
     * starts.
     */
    public static final String SOURCE_ELEMENT_CONTEXT_PROPERTY = "xquery_refactoring_context_property"; //$NON-NLS-1$

    public XQueryController() {

    }

    /**
     * Returns false for non-XQuery nodes and unrecognised commands so other controllers can take
     * them. Every handled command returns true, even after an exception, which is logged rather
     * than propagated.
     */
    public boolean handleEvent(IdeAction action, Context context) {
        int commandId = action.getCommandId();
        Node node = context.getNode();
        if (node instanceof AbstractXQueryNode) {
            try {
                ResourceBundle bundle = ResourceBundle.getBundle("oracle/xquery/mapper/jdev/ui/source/actions/controllers/Bundle");
                AbstractXQueryNode xqNode = (AbstractXQueryNode)node;
                // The model is fetched before dispatch, so a failure here is caught and logged for
                // every command alike.
                IXQueryModel xqModel = xqNode.getXQueryModel(context);
                
                // handle special cases for renaming and refactoring
                if (commandId == SET_MAIN_FUNCTION_XQUERY_CMD_ID) {
                    // The set-main rewrite runs only if the user confirms; the event counts as
                    // handled either way.
                    boolean set =
                        MessageDialog.confirm(Ide.getMainWindow(), bundle.getString("wrnDescr_SetAsMain"),
                                              bundle.getString("wrnTitle_SetAsMain"), null);
                                              
                    if (set) {
                        XQueryRefactorUtils.setMainFunction(context, xqModel);
                    }
                    
                    return true;
                }
                
                if (commandId == DELETE_FUNCTION_XQUERY_CMD_ID) {
                    
                    // The safe-delete outcome is ignored; the command counts as handled whether or
                    // not anything was deleted.
                    XQueryRefactorUtils.deleteFunction(context);
                    return true;
                }
               
                if (commandId == RENAME_FUNCTION_XQUERY_CMD_ID) {
                    // With no selected function there is nothing to rename, but the event still
                    // counts as handled.
                    IXQueryFunction function = XQueryRefactorUtils.getFunctionFromContext(context);
                    if (function == null) {
                        return true;
                    }
                    
                    // The function is stored in a context property and an element wrapping its
                    // declaration becomes the selection before the rename command receives this
                    // context.
                    XQueryFunctionElement el = new XQueryFunctionElement(function.getFunctionDecl());
                    // store context inside element
                    context.setProperty(XQueryController.SOURCE_ELEMENT_CONTEXT_PROPERTY, function);
                    context.setSelection(new XQueryFunctionElement[] {el});
                    
                    RenameCommand cmd = new RenameCommand();
                    cmd.setContext(context);
                    cmd.doit();
                    
                    return true;
                }
               
                if (commandId == RUN_XQUERY_CMD_ID) {
                	RunXQueryDelegate delegate = new RunXQueryDelegate(xqModel, context);
                    delegate.showRunXqueryDialog();
                    return true;
                } else if (commandId == IMPORT_LIBRARY_XQUERY_CMD_ID) {
                    XQueryLibraryChooser chooser =
                        new XQueryLibraryChooser(context, Ide.getMainWindow());
                    URL libUrl = chooser.openDialog();
                    if (libUrl != null) {
                        // Only files that resolve to XQuery nodes are used; any other node type is
                        // passed over and the event still returns true.
                        Node libNode = NodeFactory.findOrCreateOrFail(libUrl);
                        if (libNode instanceof AbstractXQueryNode) {
                            AbstractXQueryNode xqLibNode = (AbstractXQueryNode)libNode;
                            IXQueryModel libModel = xqLibNode.getXQueryModel(context);
                            // The library model is refreshed before its module type and target
                            // namespace are read.
                            libModel.refresh(false, false);
                            if (libModel.isLibraryModule()) {
                                // Importing needs the library's target namespace URI. A library
                                // without one, or a file that isn't a library module, gets an
                                // error dialog naming its platform path.
                                if (libModel.getTargetNamespace() != null) {
                                    String namespace = libModel.getTargetNamespace().getNsUri();
                                    PrologUtil.doImportModule(namespace, libUrl, xqModel);
                                } else {
                                    String message =
                                        MessageFormat.format(bundle.getString("cannot.find.target.namespace"),
                                                             URLFileSystem.getPlatformPathName(libUrl));
                                    MessageDialog.error(Ide.getMainWindow(), message,
                                                        bundle.getString("error"), null);
                                }
                            } else {
                                String message =
                                    MessageFormat.format(bundle.getString("is.not.library.module"),
                                                         URLFileSystem.getPlatformPathName(libUrl));
                                MessageDialog.error(Ide.getMainWindow(), message,
                                                    bundle.getString("error"), null);
                            }
                        }
                    }

                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                LogUtil.logStackTrace(XQueryController.class.getName(), e);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Run and set-as-main are enabled only when the file's module type is MAIN. Import and delete
     * return true without changing their enabled state. Every other command, rename included,
     * returns false and is left to other controllers.
     */
    public boolean update(IdeAction action, Context context) {
        int commandId = action.getCommandId();
        Node node = context.getNode();
        if (node instanceof AbstractXQueryNode) {
            if (commandId == XQueryController.RUN_XQUERY_CMD_ID ||
                commandId == SET_MAIN_FUNCTION_XQUERY_CMD_ID) {
                URL xqUrl = node.getURL();
                boolean canRun = XQueryMapperApi.getXQueryModuleType(xqUrl) ==
                    XQueryModule.ModuleType.MAIN;
                action.setEnabled(canRun);
                return true;
            } else if (commandId == XQueryController.IMPORT_LIBRARY_XQUERY_CMD_ID ||
                       commandId == DELETE_FUNCTION_XQUERY_CMD_ID) {
                return true;
            }
        }

        return false;
    }
}
