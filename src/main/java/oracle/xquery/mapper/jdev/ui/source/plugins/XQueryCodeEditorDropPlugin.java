/*
 * Lets XQuery artifacts be dragged into the source editor and dropped as text. The transferred
 * data becomes a name resolved against the document's XQuery model, and that name is inserted at
 * the drop point. shouldAllowDrag and shouldAllowDrop run the same check and answer ACTION_COPY or
 * ACTION_NONE. performDrop repeats the conversion and edits the document inside one edit group. If
 * the inserted name's namespace has no prefix in the module, it then tells the user and commits
 * code changes that add it. All three methods get the model through PluginsUtil, and none of them
 * accepts anything when that model is null.
 */
package oracle.xquery.mapper.jdev.ui.source.plugins;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.swing.text.BadLocationException;

import oracle.ide.Ide;
import oracle.ide.ceditor.DropHandlerPlugin;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.EditDescriptor;
import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.namespace.IXqNamespaceContext;
import oracle.xquery.mapper.core.common.namespace.XqNamespaceContext;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.mapper.network.impl.UserNsXdbcContext;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.ui.mapper.dnd.XQueryDataFlavor;
import oracle.xquery.mapper.jdev.common.SourceEditorDropHelper;

/**
 * XQuery Code Editor Drop Plugin for Drag & Drop support in the source editor.
 *
 */
public class XQueryCodeEditorDropPlugin extends DropHandlerPlugin {
    /**
     * Answers on the first XQuery flavor that yields both a model and non-null data. If the model
     * is missing, the data is null, or reading fails, the loop goes on to any later matching
     * flavor and ends with ACTION_NONE.
     */
    protected int shouldAllowDrag(DropTargetDragEvent evt) {
        DataFlavor[] flavors = evt.getCurrentDataFlavors();
        for (DataFlavor flavor: flavors) {
            if (flavor.equals(XQueryDataFlavor.getInstance())) {
                Transferable trx = evt.getTransferable();
                try {
                    //query for XQueryArtifactDataFlavor
                    Object txData = trx.getTransferData(XQueryDataFlavor.getInstance());
                    // The model's compiled context is what the artifact name is resolved against,
                    // so without a model no name can be built.
                    IXQueryModel model = PluginsUtil.obtainXQueryModel(getDocument());
                    if (model != null) {
                        if (txData != null) {
                            UserNsXdbcContext userXdbcContext= new UserNsXdbcContext(model.getContextAfterCompile());
                            //get the qn name for the select XQuery Artifact
                            String validQName = SourceEditorDropHelper.getStringForArtifact(txData, userXdbcContext);
                            //allow a copy if a valid name was found
                            return (validQName != null && !"".equals(validQName.trim())) ?
                                DnDConstants.ACTION_COPY : DnDConstants.ACTION_NONE;
                        }
                    }
                }
                catch (UnsupportedFlavorException ufe) {
                    // Read failures are logged and count as not droppable; they are not passed on
                    // to the drag-and-drop framework.
                    LogUtil.logStackTrace(XQueryCodeEditorDropPlugin.class.getName(), ufe);
                }
                catch (IOException ioe) {
                    LogUtil.logStackTrace(XQueryCodeEditorDropPlugin.class.getName(), ioe);
                }
            }
        }
        return DnDConstants.ACTION_NONE;
    }

    /**
     * Runs the same test as shouldAllowDrag on the final drop event, so a drop allowed while
     * dragging is refused here if the model or name is no longer available.
     */
    protected int shouldAllowDrop(DropTargetDropEvent evt) {
        DataFlavor[] flavors = evt.getCurrentDataFlavors();
        for (DataFlavor flavor: flavors) {
            if (flavor.equals(XQueryDataFlavor.getInstance())) {
                Transferable trx = evt.getTransferable();
                try {
                    //query for XQueryArtifactDataFlavor
                    Object txData = trx.getTransferData(XQueryDataFlavor.getInstance());
                    IXQueryModel model = PluginsUtil.obtainXQueryModel(getDocument());
                    if (model != null) {
                        if (txData != null) {
                            UserNsXdbcContext userXdbcContext= new UserNsXdbcContext(model.getContextAfterCompile());
                            //get the qn name for the select XQuery Artifact
                            String validQName = SourceEditorDropHelper.getStringForArtifact(txData, userXdbcContext);
                            //allow a copy if a valid name was found
                            return (validQName != null && !"".equals(validQName.trim())) ?
                                DnDConstants.ACTION_COPY : DnDConstants.ACTION_NONE;
                        }
                    }
                }
                catch (UnsupportedFlavorException ufe) {
                    LogUtil.logStackTrace(XQueryCodeEditorDropPlugin.class.getName(), ufe);
                }
                catch (IOException ioe) {
                    LogUtil.logStackTrace(XQueryCodeEditorDropPlugin.class.getName(), ioe);
                }
            }
        }
        return DnDConstants.ACTION_NONE;
    }

    /**
     * Returns false at once, without touching the document, when no model exists. The
     * UserNsXdbcContext passed to getStringForArtifact is read again after the insert for its user
     * namespaces, so that same instance must drive the import step.
     */
    protected boolean performDrop(DropTargetDropEvent evt) {
        // obtain the xquery model
        BasicDocument doc = getDocument();
        IXQueryModel model = PluginsUtil.obtainXQueryModel(doc);
        if (model == null) {
            return false;
        }
        UserNsXdbcContext userXdbcContext= new UserNsXdbcContext(model.getContextAfterCompile());
        //get the transferable
        String validQName = null;
        DataFlavor[] flavors = evt.getCurrentDataFlavors();
        for (DataFlavor flavor: flavors) {
            if (flavor.equals(XQueryDataFlavor.getInstance())) {
                Transferable trx = evt.getTransferable();
                try {
                    //query for XQueryArtifactDataFlavor
                    Object txData = trx.getTransferData(XQueryDataFlavor.getInstance());
                    if (txData != null) {
                        //get the qn name for the select XQuery Artifact
                        validQName = SourceEditorDropHelper.getStringForArtifact(txData, userXdbcContext);
                        // Stops at the first flavor with non-null data, even if the helper then
                        // returns a null name.
                        break;
                    }
                }
                catch (UnsupportedFlavorException ufe) {
                    LogUtil.logStackTrace(XQueryCodeEditorDropPlugin.class.getName(), ufe);
                }
                catch (IOException ioe) {
                    LogUtil.logStackTrace(XQueryCodeEditorDropPlugin.class.getName(), ioe);
                }
            }
        }
        //record to check if drop has succeeded
        boolean dropSuccessful = false;
        // A null, empty or whitespace-only name leaves dropSuccessful false and the document
        // unchanged.
        if (validQName != null &&  !"".equals(validQName.trim())) {

            int offset = getDropOffset(evt.getLocation());

            // drag and drop method...
            //get selection start and end positions
            int selectionStart = getEditorPane().getSelectionStart();
            int selectionEnd = getEditorPane().getSelectionEnd();
            //start a clean edit for this drop event
            getEditorPane().beginEdit(new EditDescriptor("Drop"));
            // The test is strict at both ends, so a drop exactly at the selection start or end
            // counts as outside. For example, with 10 to 20 selected, a drop at 15 replaces those
            // ten characters with the name, while a drop at 20 inserts the name at 20 and keeps
            // the selection.
            if (selectionStart < offset && selectionEnd > offset) {
                try {
                    //drop occurred inside the selection, replace it
                    getDocument().remove(selectionStart, selectionEnd - selectionStart);
                    getDocument().insertString(selectionStart, validQName, null);
                }
                catch (BadLocationException ble) {
                    LogUtil.logStackTrace(XQueryCodeEditorDropPlugin.class.getName(), ble);
                }
                // endEdit runs after the catch, so the edit group is closed even when an offset
                // was rejected.
                getEditorPane().endEdit();
                dropSuccessful = true;
            }
            //see if drop occurred outside of current selection, then
            //do regular drop add the drop qn name
            else {
                //drop occurred outside of the selected text
                try {
                    getDocument().insertString(offset, validQName, null);
                }
                catch (BadLocationException ble) {
                    LogUtil.logStackTrace(XQueryCodeEditorDropPlugin.class.getName(), ble);
                }
                getEditorPane().endEdit();
                dropSuccessful = true;
            }
        }
        if (dropSuccessful) {
            // This step runs only after a drop and uses just the first URI among the user
            // namespaces; an empty map skips it.
            Map<String, String> nsDecls = userXdbcContext.getUsersNamespaces();
            if (!nsDecls.isEmpty()) {
                // check if the namespace already has a prefix in the module
                String uri = nsDecls.values().iterator().next();
                // A fresh namespace context is filled from the model so that the prefix lookup
                // sees the module's own declarations.
                XqNamespaceContext snc = new XqNamespaceContext(true);
                snc.populateFromModel(model);
                String prefix = snc.getPrefix(uri, IXqNamespaceContext.QNameKind.GENERAL);
                // A null prefix means the module does not yet bind the URI. The user is informed
                // before the changes from UserNsXdbcContext are committed through the model's
                // editor.
                if (prefix == null) {
                    MessageDialog.information(Ide.getMainWindow(), I18NXQueryUtils.getFormattedResource("editor.creates.additional.import.for.namespace.n.0", uri), null,
                                              null);
                    List<CodeChange> changes = UserNsXdbcContext.getUserNsCodeChanges(nsDecls, model);
                    model.getEditor().commitChanges(changes);
                }
            }
        }
        // False covers a missing model, absent or null XQuery data, and a blank name.
        return dropSuccessful;
    }

    //<------ Drag & Drop methods end ------------>

    private Point getDropLocation(Point point) {
        // Maps the point to an offset and back to that offset's view rectangle, returning its
        // top-left corner, or null when the pane rejects the offset.
        int dropOffset = getDropOffset(point);
        Rectangle bounds = null;
        try {
            bounds = getEditorPane().modelToView(dropOffset);
        } catch (BadLocationException ble) {
            return null;
        }
        return bounds.getLocation();
    }

    private int getDropOffset(Point point) {
        int dropOffset = getEditorPane().viewToModel(point);
        return dropOffset;
    }

    private BasicEditorPane m_pane = null;
}
