/*
 * Swing action that opens the XQuery graphical mapper for the context's node and selects the
 * function matching a given declaration. The constructor enables it only when the node is an
 * IXQueryModelProvider and the declaration is null or not external. On trigger, the work is
 * deferred through FcUIHelper.invokeLater: it finds the model function matching the declaration,
 * wraps it in a function reference, stores that on a fresh IDE context, opens the mapper editor
 * with that context and selects the reference.
 */
package oracle.xquery.mapper.jdev.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import oracle.ide.Context;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.Node;
import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.elements.IXQueryFunctionRef;
import oracle.xquery.mapper.core.model.elements.impl.XQueryElementFactory;
import oracle.xquery.mapper.core.model.prologElements.IFunctionDecl;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;
import oracle.xquery.mapper.jdev.model.IXQueryModelProvider;
import oracle.xquery.mapper.jdev.ui.mapper.editor.XQueryGraphicalEditor;

public class ShowStructureInMapperAction extends AbstractAction {

    private static final long serialVersionUID = 0L;

    private Context _context;
    private IFunctionDecl _funcDecl;

    public ShowStructureInMapperAction(Context context, IFunctionDecl funcDecl) {
        _context = context;
        _funcDecl = funcDecl;

        putValue(NAME, "Go to XQuery Mapper");
        putValue(SHORT_DESCRIPTION, "Show the function in the XQuery mapper editor");

        setEnabled((_context.getNode() instanceof IXQueryModelProvider)
            && (funcDecl == null || !funcDecl.isExternal()));
    }

    public void actionPerformed(ActionEvent actionEvent) {
        final Node xqueryNode = _context.getNode();
        // Repeats the enablement check at trigger time so that the cast to IXQueryModelProvider
        // inside the runnable holds; otherwise the action returns silently.
        if (!(xqueryNode instanceof IXQueryModelProvider)) {
            return;
        }

        Runnable runnable = new Runnable() {
            public void run() {
                Context context = Context.newIdeContext(_context.getNode());

                IXQueryFunction selectedXQFunc = null;

                // Find the corresponding function in the model
                try {
                    Node n = context.getNode();
                    IXQueryModelProvider peNode = (IXQueryModelProvider)n;
                    IXQueryModel xqModel = peNode.getXQueryModel(context);

                    // Matches by name and parameter count only, and the first match in
                    // getFunctions order wins, so two functions with the same name and arity
                    // resolve to the earlier one.
                    for (IXQueryFunction func : xqModel.getFunctions()) {
                        if ( func.getFunctionDecl().getName().equals(_funcDecl.getName()) 
                          && func.getFunctionDecl().getParameters().size() == _funcDecl.getParameters().size() ) {
                            selectedXQFunc = func;
                            break;
                        }
                    }
                }
                catch (Exception e) {
                    // Any exception while loading the model or matching is logged and swallowed,
                    // leaving selectedXQFunc null and still opening the editor.
                    LogUtil.logStackTrace(ShowStructureInMapperAction.class.getName(), e);
                }

                // Built even when no function matched, in which case it wraps a null function.
                IXQueryFunctionRef selectedXQFuncRef = XQueryElementFactory.createXQueryFunctionRef(selectedXQFunc);

                // Stored on the new context before it is handed to OpenEditorOptions, so the
                // editor opened with that context carries the selected reference.
                context.setProperty("oracle.xquery.mapper.selected.xqfuncRef", selectedXQFuncRef);

                OpenEditorOptions openEditorOptions = new OpenEditorOptions(context, XQueryGraphicalEditor.class);
                XQueryGraphicalEditor editor = (XQueryGraphicalEditor)EditorManager.getEditorManager()
                        .openEditor(openEditorOptions);

                // Runs after openEditor returns, so the selection is applied to the editor
                // instance that was just opened or brought forward.
                editor.selectFunction(selectedXQFuncRef);
            }
        };

        FcUIHelper.invokeLater(runnable);
    }
}
