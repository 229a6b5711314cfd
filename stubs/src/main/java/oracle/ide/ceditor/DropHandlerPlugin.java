/* Stand-in for the host IDE's code editor drop handler (oracle.ide.ceditor), written from this project's calls: becomes the
   pane's drop target and leaves drags and drops to the subclass; what the subclass does not allow goes to the pane's own
   transfer handler. */
package oracle.ide.ceditor;

import java.awt.GraphicsEnvironment;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.beans.PropertyChangeEvent;

import javax.swing.TransferHandler;

import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.plugins.EditorPlugin;

public abstract class DropHandlerPlugin implements EditorPlugin {
  private BasicEditorPane mPane;
  private DropTarget mOldDropTarget;

  public void install(BasicEditorPane pane) {
    mPane = pane;
    if (!GraphicsEnvironment.isHeadless()) {
      mOldDropTarget = pane.getDropTarget();
      pane.setDropTarget(new DropTarget(pane, DnDConstants.ACTION_COPY_OR_MOVE, mListener));
    }
  }

  public void deinstall(BasicEditorPane pane) {
    if (!GraphicsEnvironment.isHeadless()) {
      pane.setDropTarget(mOldDropTarget);
    }
    mPane = null;
  }

  public void propertyChange(PropertyChangeEvent event) {
  }

  public BasicEditorPane getEditorPane() {
    return mPane;
  }

  public BasicDocument getDocument() {
    return mPane == null ? null : (BasicDocument)mPane.getDocument();
  }

  /** The drop action allowed for the drag, or DnDConstants.ACTION_NONE. */
  protected abstract int shouldAllowDrag(DropTargetDragEvent event);

  /** The drop action allowed for the drop, or DnDConstants.ACTION_NONE. */
  protected abstract int shouldAllowDrop(DropTargetDropEvent event);

  /** Does the accepted drop; true when it succeeded. */
  protected abstract boolean performDrop(DropTargetDropEvent event);

  private final DropTargetListener mListener = new DropTargetListener() {
    public void dragEnter(DropTargetDragEvent event) {
      dragOver(event);
    }

    public void dragOver(DropTargetDragEvent event) {
      int action = shouldAllowDrag(event);
      if (action != DnDConstants.ACTION_NONE) {
        event.acceptDrag(action);
      } else if (mPane.getTransferHandler() != null &&
                 mPane.getTransferHandler().canImport(mPane, event.getCurrentDataFlavors())) {
        event.acceptDrag(event.getDropAction());
      } else {
        event.rejectDrag();
      }
    }

    public void dropActionChanged(DropTargetDragEvent event) {
      dragOver(event);
    }

    public void dragExit(DropTargetEvent event) {
    }

    public void drop(DropTargetDropEvent event) {
      int action = shouldAllowDrop(event);
      if (action != DnDConstants.ACTION_NONE) {
        event.acceptDrop(action);
        event.dropComplete(performDrop(event));
        return;
      }
      TransferHandler handler = mPane.getTransferHandler();
      TransferHandler.TransferSupport support = new TransferHandler.TransferSupport(mPane, event.getTransferable());
      if (handler != null && handler.canImport(support)) {
        event.acceptDrop(event.getDropAction());
        mPane.setCaretPosition(mPane.viewToModel(event.getLocation()));
        event.dropComplete(handler.importData(support));
      } else {
        event.rejectDrop();
      }
    }
  };
}
