package oracle.xquery.mapper.jdev.ui.source.plugins;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

import oracle.javatools.editor.BasicEditorPane;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.model.IXQueryModel;

/**
 * Extension point consulted by BasicEditorDropPlugin after its built-in flavors. A null or blank
 * text counts as no answer. Returning true from handleDragEvent stops later delegates. The model
 * passed in may be null when none can be found for the document.
 */
public interface IBasicSourceDropDelegate {
    /**
     * Returns true if this delegate supports the data flavor of the drop event
     * @param evt The drop event
     * @return   True if this delegate supports the data flavor of the drop
     *         event.
     */
    boolean isDataFlavorSupported(DropTargetDropEvent evt);

    /**
     * Returns true if this delegate supports the data flavor of the drag event
     * @param evt The drag event
     * @return   True if this delegate supports the data flavor of the drag
     *         event.
     */
    boolean isDataFlavorSupported(DropTargetDragEvent evt);

    /**
     * Returns the text for the information in the {@code transferable}
     * based on {@code userContext}.
     * @param transferable The transferable.
     * @param userContext The user context.
     * @return The QName.
     */
    String getTransferText(Transferable transferable, Context userContext);

    /**
     * Handles the drag event.
     * @param evt The drag event
     * @param model The current XQuery model.
     * @param editor The current basic editor pane.
     * @return True if it was handled by this delegate, false otherwise.
     */
    boolean handleDragEvent(DropTargetDragEvent evt, IXQueryModel model,
                            BasicEditorPane editor);
}
