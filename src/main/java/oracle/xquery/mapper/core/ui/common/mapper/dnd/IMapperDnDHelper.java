package oracle.xquery.mapper.core.ui.common.mapper.dnd;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

/**
 * Interface for Mapper Drag and Drop operation handling
 */
public interface IMapperDnDHelper
  {
    /**
     * @return the FcMapperTransferHandler associated with this helper
     */
    public TransferHandler getTransferHandler();

    /**
     * @return the drag source tree path
     */
    public TreePath getDragSource();

    /**
     * @return the drop target tree path
     */
    public TreePath getDropTarget();

    /**
     * Sets the drag source
     * @param dragSource the drag source tree path
     */
    public void setDragSource
      (
        TreePath dragSource
      );

    /**
     * Gets the component below the drag source (used for Drag Over icon)
     * @return the dragged component
     */
    public JComponent getDragOnComponent();

    /**
     * Sets the component below the drag source (used for Drag Over icon)
     * @param component the component below the drag source
     */
    public void setDragOnComponent
      (
        JComponent component
      );
  }
