/* Stand-in for the host IDE's editor drop plugin (oracle.javatools.editor.plugins), written from this project's calls: becomes
   the pane's drop target; text of a supported flavor is inserted where it is dropped, anything else goes to the pane's own
   transfer handler. */
package oracle.javatools.editor.plugins;

import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.beans.PropertyChangeEvent;

import javax.swing.TransferHandler;
import javax.swing.text.BadLocationException;

import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.EditDescriptor;

public class DropTargetPlugin implements EditorPlugin {
  protected static final EditDescriptor DROP_DESCRIPTOR = new EditDescriptor("Drop");

  protected BasicEditorPane editor;
  private DropTarget mOldDropTarget;

  public void install(BasicEditorPane pane) {
    editor = pane;
    if (!GraphicsEnvironment.isHeadless()) {
      mOldDropTarget = pane.getDropTarget();
      pane.setDropTarget(new DropTarget(pane, DnDConstants.ACTION_COPY_OR_MOVE, mListener));
    }
  }

  public void deinstall(BasicEditorPane pane) {
    if (!GraphicsEnvironment.isHeadless() && editor != null) {
      editor.setDropTarget(mOldDropTarget);
    }
    editor = null;
  }

  public void propertyChange(PropertyChangeEvent event) {
  }

  public BasicDocument getDocument() {
    return editor == null ? null : (BasicDocument)editor.getDocument();
  }

  protected boolean isDataFlavorSupported(DropTargetDropEvent event) {
    return event.isDataFlavorSupported(DataFlavor.stringFlavor);
  }

  protected boolean isDataFlavorSupported(DropTargetDragEvent event) {
    return event.isDataFlavorSupported(DataFlavor.stringFlavor);
  }

  protected boolean isDropActionSupported(int action) {
    return (action & DnDConstants.ACTION_COPY_OR_MOVE) != 0;
  }

  /** The dropped text, or null. */
  protected String getTransferText(Transferable transferable) {
    try {
      if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
        return (String)transferable.getTransferData(DataFlavor.stringFlavor);
      }
    } catch (Exception e) {
      // no text
    }
    return null;
  }

  protected void handleDragEvent(DropTargetDragEvent event) {
    if (isDataFlavorSupported(event) && isDropActionSupported(event.getDropAction())) {
      event.acceptDrag(event.getDropAction());
    } else {
      event.rejectDrag();
    }
  }

  protected void handleDropEvent(DropTargetDropEvent event) {
    clearDropLocation();
    int action = event.getDropAction();
    if (!isDropActionSupported(action) || !isDataFlavorSupported(event) || !editor.isEditable()) {
      event.rejectDrop();
      return;
    }
    event.acceptDrop(action);
    String text = getTransferText(event.getTransferable());
    boolean done = false;
    if (text != null && text.length() > 0) {
      int offset = editor.viewToModel(event.getLocation());
      try {
        getDocument().insertString(offset, text, null);
        editor.setCaretPosition(offset + text.length());
        done = true;
      } catch (BadLocationException e) {
        // not inserted
      }
    }
    event.dropComplete(done);
  }

  protected void clearDropLocation() {
    if (editor != null) {
      editor.repaint();
    }
  }

  private final DropTargetListener mListener = new DropTargetListener() {
    public void dragEnter(DropTargetDragEvent event) {
      dragOver(event);
    }

    public void dragOver(DropTargetDragEvent event) {
      if (isDataFlavorSupported(event)) {
        handleDragEvent(event);
      } else if (editor.getTransferHandler() != null &&
                 editor.getTransferHandler().canImport(editor, event.getCurrentDataFlavors())) {
        event.acceptDrag(event.getDropAction());
      } else {
        event.rejectDrag();
      }
    }

    public void dropActionChanged(DropTargetDragEvent event) {
      dragOver(event);
    }

    public void dragExit(DropTargetEvent event) {
      clearDropLocation();
    }

    public void drop(DropTargetDropEvent event) {
      if (isDataFlavorSupported(event)) {
        handleDropEvent(event);
        return;
      }
      TransferHandler handler = editor.getTransferHandler();
      TransferHandler.TransferSupport support = new TransferHandler.TransferSupport(editor, event.getTransferable());
      if (handler != null && handler.canImport(support)) {
        event.acceptDrop(event.getDropAction());
        editor.setCaretPosition(editor.viewToModel(event.getLocation()));
        event.dropComplete(handler.importData(support));
      } else {
        event.rejectDrop();
      }
    }
  };
}
