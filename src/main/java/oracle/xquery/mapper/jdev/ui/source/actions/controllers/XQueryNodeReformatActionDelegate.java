/*
 * Node action delegate that reformats an XQuery node's text when the invoked action is the code
 * editor's Format action and ignores any other action. It opens the node, acquires its text buffer
 * and picks a range. It then hands the node's XQuery model, that range and the buffer to
 * XQuerySourceFormatter.doReformat, and releases the buffer whether or not formatting succeeds.
 */
package oracle.xquery.mapper.jdev.ui.source.actions.controllers;

import javax.swing.undo.UndoableEdit;

import oracle.ide.Context;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.TextNode;
import oracle.javatools.buffer.TextBuffer;
import oracle.jdeveloper.controller.NodeActionDelegate;
import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xquery.mapper.jdev.model.IXQueryModelProvider;
import oracle.xquery.mapper.jdev.ui.source.format.XQuerySourceFormatter;

public class XQueryNodeReformatActionDelegate extends NodeActionDelegate{
    private UndoableEdit _postReformatActionUndoableEdit;

    public XQueryNodeReformatActionDelegate() {
        super();
    }

    public int[] doAction(Context context, Element[] elements, int[] indices,
                          IdeAction ideAction) throws Exception {

            int cmdId = ideAction.getCommandId();
            // The Format command id is looked up by action name on every call.
            if(cmdId == IdeAction.find("CodeEditor.Format").getCommandId()){
                Node node = context.getNode();
                boolean hasCE = context.getView() != null && (context.getView() instanceof CodeEditor);
                // The node is assumed to be both a TextNode and an IXQueryModelProvider; it is
                // opened before its buffer is acquired.
                node.ensureOpen();
                TextBuffer buffer = ((TextNode)node).acquireTextBuffer();
                XQuerySourceFormatter formatter = null;
                int start = 0;
                int end = 0;
                try {
                    if(hasCE){
                        CodeEditor ce = (CodeEditor)context.getView();
                        // Selected text with end past start is used as the range, e.g. 40..90.
                        // Otherwise end becomes the buffer length and start keeps the selection
                        // start, so a caret at 120 in a 500-character buffer gives 120..500.
                        // Without a code editor the range is 0 to the buffer length.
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

                    formatter.doReformat(cmdId, context, buffer);
                    
                } catch (Exception e) {
                    // Failures are logged, then rethrown wrapped so the caller still sees them.
                    LogUtil.logStackTrace(XQueryNodeReformatActionDelegate.class.getName(), e);
                    throw new Exception(e);
                } finally {
                    ((TextNode)node).releaseTextBuffer();
                }
            
            }
    
        // Null is returned in every case.
        return null;
    }

    public void undoAction(Context context, Element[] elements, int[] indices,
                           IdeAction ideAction) {
        if(_postReformatActionUndoableEdit != null){
            _postReformatActionUndoableEdit.undo();
            _postReformatActionUndoableEdit = null;
        }

    }

}
