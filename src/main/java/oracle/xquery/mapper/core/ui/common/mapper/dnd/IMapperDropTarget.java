package oracle.xquery.mapper.core.ui.common.mapper.dnd;

import java.awt.datatransfer.DataFlavor;

import javax.swing.Icon;
import javax.swing.TransferHandler;

/**
 * Interface for mapper depending drop operations
 */
public interface IMapperDropTarget
  {
    /**
     * Passes "canImport" call to the drop target object
     * @param transfer_flavors the transfer data flavors
     * @param transfer_support the transfer support holding drop action and location
     * @return whether the drop is enabled
     */
    public boolean canDrop
      (
        DataFlavor[] transfer_flavors,
        TransferHandler.TransferSupport transfer_support
      );

    /**
     * Passes "importData" call to the drop target object
     * @param drag_source the drag source (Tree path for Tree nodes/Mapper links)
     * @param transfer_support the transfer support
     * @return whether data could be imported into the drop target
     */
    public boolean handleDrop
      (
        Object drag_source,
        TransferHandler.TransferSupport transfer_support
      );

    /**
     * Returns the specific drop action for this target
     * @return the drop action
     */
    public int getDropAction();

    /**
     * Return the icon displayed next to the mouse cursor while dragging over this target
     * @return the icon
     */
    public Icon getDragOverIcon();

    /**
     * Return a message explaining why a drag and drop operation is rejected
     * @return the message
     */
    public String getDropRejectReason();
  }
