package oracle.xquery.mapper.jdev.ui.source.plugins;

import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.plugins.DropTargetPlugin;
import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xquery.mapper.core.mapper.network.impl.UserNsXdbcContext;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.ui.mapper.dnd.XQueryDataFlavor;
import oracle.xquery.mapper.jdev.common.SourceEditorDropHelper;
import oracle.xquery.mapper.jdev.ui.property.ui.dnd.VariablesDataFlavor;

/**
 * Drop target for the basic source editor. It inserts names for dropped XQuery artifacts and
 * variables. Other flavors are offered to registered delegates, then to the superclass.
 */
public class BasicEditorDropPlugin extends DropTargetPlugin implements IBasicSourceDropDelegateManager {
    /**
     * The order is the XQuery flavor, then the variables flavor, then delegates in registration
     * order, then the superclass text. Variables are tried only when the XQuery data is null, as it
     * is when the transferable does not offer that flavor. A blank or whitespace-only name counts as
     * no answer. An unsupported-flavor or IO failure skips the remaining steps and goes straight to
     * the superclass.
     */
    protected String getTransferText(UserNsXdbcContext userContext, Transferable transferable) {
        //query for XQueryArtifactDataFlavor
        try {
            Object txData = transferable.isDataFlavorSupported(XQueryDataFlavor.getInstance()) ?
                transferable.getTransferData(XQueryDataFlavor.getInstance()) : null;
            String validQn = null;
            if (txData != null) {
                validQn = SourceEditorDropHelper.getStringForArtifact(txData, userContext);
                if (validQn != null && !"".equals(validQn.trim())) {
                    return validQn;
                }
            } else {
                //try query for VariableDataFlavor
                txData = transferable.isDataFlavorSupported(VariablesDataFlavor.getInstance()) ?
                    transferable.getTransferData(VariablesDataFlavor.getInstance()) : null;
                if (txData != null) {
                    validQn = SourceEditorDropHelper.getStringForArtifact(txData, userContext);
                    if (validQn != null && !"".equals(validQn.trim())) {
                        return validQn;
                    }
                }
            }
            // try asking any other supplied delegates
            for (IBasicSourceDropDelegate d : m_dropDelegates) {
                validQn = d.getTransferText(transferable, userContext);
                if (validQn != null && !"".equals(validQn.trim())) {
                    return validQn;
                }
            }
        } catch (UnsupportedFlavorException ufe) {
            LogUtil.logStackTrace(BasicEditorDropPlugin.class.getName(), ufe);
        } catch (IOException ioe) {
            LogUtil.logStackTrace(BasicEditorDropPlugin.class.getName(), ioe);
        }
        return super.getTransferText(transferable);
    }

    // return true if any of the following is true:
    // a) This drop plugin supports the data flavor
    // b) Any of the delegates supports this data flavor.
    @Override
    protected boolean isDataFlavorSupported(DropTargetDropEvent ev) {
        // Accepts as soon as a current flavor is one of the two built-in flavors, or any delegate
        // accepts the event. With an empty flavor list, delegates are never asked and the
        // superclass decides.
        for (DataFlavor dataFlavor: ev.getCurrentDataFlavors()) {
            if (dataFlavor.equals(XQueryDataFlavor.getInstance())) {
                return true;
            }
            if (dataFlavor.equals(VariablesDataFlavor.getInstance())) {
                return true;
            }
            // consider all supplied delegates
            for (IBasicSourceDropDelegate d : m_dropDelegates) {
                if (d.isDataFlavorSupported(ev)) {
                    return true;
                }
            }
        }
        return super.isDataFlavorSupported(ev);
    }

    // return true if any of the following is true:
    // a) This drop plugin supports the data flavor
    // b) Any of the delegates supports this data flavor.
    @Override
    protected boolean isDataFlavorSupported(DropTargetDragEvent ev) {
        // Same rule as the drop-event overload, applied to drag events.
        for (DataFlavor dataFlavor: ev.getCurrentDataFlavors()) {
            if (dataFlavor.equals(XQueryDataFlavor.getInstance())) {
                return true;
            }
            if (dataFlavor.equals(VariablesDataFlavor.getInstance())) {
                return true;
            }
            // consider all supplied delegates
            for (IBasicSourceDropDelegate d : m_dropDelegates) {
                if (d.isDataFlavorSupported(ev)) {
                    return true;
                }
            }
        }
        return super.isDataFlavorSupported(ev);
    }

    @Override
    protected void handleDragEvent(DropTargetDragEvent sEvt) {
        // Let any suitable delegates handle the drag request.
        IXQueryModel model = PluginsUtil.obtainXQueryModel(getDocument());
        for (IBasicSourceDropDelegate d : m_dropDelegates) {
            if (d.handleDragEvent(sEvt, model, editor)) {
                break;
            }
        }
        super.handleDragEvent(sEvt);
    }

    /**
     * Clears the drop indicator first. The drop is rejected when the action or flavor is
     * unsupported, or the editor stays read-only.
     */
    protected void handleDropEvent(DropTargetDropEvent evt) {
        clearDropLocation();
        int action = evt.getDropAction();
        if (isDropActionSupported(action) && isDataFlavorSupported(evt)) {
            if (!editor.isEditable()) {
                editor.makeEditable();
            }
            // Checked again because makeEditable may leave the editor read-only. In that case the
            // drop falls through to rejectDrop.
            if (editor.isEditable()) {
                evt.acceptDrop(action);

                Transferable trx = evt.getTransferable();

                IXQueryModel model = PluginsUtil.obtainXQueryModel(getDocument());
                if (model == null) {
                    evt.dropComplete(false);
                    return;
                }

                UserNsXdbcContext userXdbcContext = new UserNsXdbcContext(model.getContextAfterCompile());

                //get the qn name for the select XQuery Artifact
                String validQName = getTransferText(userXdbcContext, trx);

                boolean dropSuccessful = false;
                if (validQName != null && validQName.length() > 0) {
                    Point point = evt.getLocation();
                    int dropOffset = editor.viewToModel(point);

                    editor.beginEdit(DROP_DESCRIPTOR);
                    try {
                        BasicDocument document = getDocument();
                        int selectionStart = -1;
                        // A non-empty selection is always replaced, wherever the drop lands. For
                        // example, with 10–15 selected and a drop at 40, five characters are
                        // removed and the name goes in at 10.
                        if (editor.getSelectedText() != null && editor.getSelectedText().length() > 0) {
                            //we have a selection...remove it...
                            selectionStart = editor.getSelectionStart();
                            int selectionEnd = editor.getSelectionEnd();
                            int lengthToRemove = selectionEnd - selectionStart;
                            document.remove(selectionStart, lengthToRemove);
                        }
                        int insertOffset = selectionStart >= 0 ? selectionStart : dropOffset;
                        document.insertString(insertOffset, validQName, null);
                        // set editor caret offset to end of the valid qname string
                        editor.setCaretPosition(insertOffset + validQName.length());
                        dropSuccessful = true;
    
                        Window topWindow = SwingUtilities.getWindowAncestor(editor);
                        if (topWindow != null) {
                            topWindow.toFront();
                        }
                        editor.requestFocus();
                    } catch (BadLocationException ble) {
                        // do nothing
                    } finally {
                        //end edit
                        editor.endEdit();
                    }
                }
                // Reports failure when no name was found or the document rejected the offsets.
                // dropSuccessful is only set after a successful insert.
                evt.dropComplete(dropSuccessful);
                return;
            }
        }
        evt.rejectDrop();
    }

    @Override
    public void registerDropDelegate(IBasicSourceDropDelegate delegate) {
        // The list is an ArrayList, so registering the same delegate twice makes it consulted
        // twice. Each unregister removes one occurrence.
        synchronized (m_dropDelegates) {
            m_dropDelegates.add(delegate);
        }
    }

    @Override
    public boolean unregisterDropDelegate(IBasicSourceDropDelegate delegate) {
        synchronized (m_dropDelegates) {
            return m_dropDelegates.remove(delegate);
        }
    }

    /**
     * List order is the order in which delegates are consulted.
     */
    private final List<IBasicSourceDropDelegate> m_dropDelegates = new ArrayList<IBasicSourceDropDelegate>();
}
