/*
 * Connects XQuery formatting to the editor's Format action and its context menu. update enables
 * Format only for XQuery nodes, and menuWillShow adds a Format item for them. Once the base class
 * accepts the context, handleEvent reformats the selection or the whole buffer through
 * XQuerySourceFormatter.
 */
package oracle.xquery.mapper.jdev.ui.source.actions.controllers;

import javax.swing.JMenuItem;

import oracle.ide.Context;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuConstants;
import oracle.ide.model.Node;
import oracle.ide.model.TextNode;
import oracle.javatools.buffer.TextBuffer;
import oracle.xquery.mapper.jdev.model.IXQueryModelProvider;
import oracle.xquery.mapper.jdev.ui.source.format.XQuerySourceFormatter;

public class XQuerySourceFormatController extends XQueryBaseSourceFormatController implements ContextMenuListener{

    public XQuerySourceFormatController() {
        super();
    }

    /**
     * Returns false outside XQuery contexts and for other actions, leaving them to other
     * controllers; for Format it enables the action and claims the update.
     */
    public boolean update(IdeAction action, Context context) {
        if (!isXQueryNodeContext(context)) {
            return false;
        }
        
        int cmdID = action.getCommandId();
        
        if(cmdID == formatAction.getCommandId()){
            action.setEnabled(true);
            return true;
        }
            
        return false;
    }

    public void menuWillShow(ContextMenu contextMenu) {

        // A null menu, or one without a context, adds nothing.
        final Context context = contextMenu != null ? contextMenu.getContext() : null;

        if (context != null && isXQueryNodeContext(context)) {
            // The item is built from the shared Format action, so choosing it invokes that action.
            JMenuItem formatMenu = contextMenu.createMenuItem(formatAction);
            contextMenu.add(formatMenu, MenuConstants.SECTION_SEARCH_CTXT_MENU);
        }
    }

    public void menuWillHide(ContextMenu contextMenu) {
        //Do nothing.
    }

    /**
     * No default action is handled here.
     */
    public boolean handleDefaultAction(Context context) {
        return false;
    }

    public boolean handleEvent(IdeAction action, Context context) {
        if(super.handleEvent(action, context)){
            Node node = context.getNode();
            boolean hasCE = context.getView() != null && (context.getView() instanceof CodeEditor);
            node.ensureOpen();
            TextBuffer buffer = ((TextNode)node).acquireTextBuffer();
            XQuerySourceFormatter formatter = null;
            int start = 0;
            int end = 0;
            try {
                // A non-empty selection with end past start is used as is. Otherwise end is
                // widened to the buffer length, with start left at the selection start, or at 0
                // when the view isn't a code editor.
                if(hasCE){
                    CodeEditor ce = (CodeEditor)context.getView();
                    start = ce.getSelectionStart();
                    end = ce.getSelectionEnd();
                    String text = ce.getSelectedText();
                    if (text != null && !text.equals("") && end > start) {
                        formatter = new XQuerySourceFormatter(((IXQueryModelProvider)node).getXQueryModel(context),start,end);
                    }else{
                        end = buffer.getLength();                            
                        formatter = new XQuerySourceFormatter(((IXQueryModelProvider)node).getXQueryModel(context),start,end);
                    }
                }else{
                    end = buffer.getLength();                            
                    formatter = new XQuerySourceFormatter(((IXQueryModelProvider)node).getXQueryModel(context),start,end);
                }
                // The formatter gets the shared action's id, not the id of the incoming action.
                int cmdID = formatAction.getCommandId();
                formatter.doReformat(cmdID, context, buffer);
                return true;
            } catch (Exception e) {
                
                // Any failure returns false, marking the event unhandled, and nothing is logged;
                // the finally block still releases the buffer acquired above.
                return false;
            } finally {
                ((TextNode)node).releaseTextBuffer();
            }
        }        
        return false;
    }

        
}
