package oracle.xquery.mapper.core.ui.common.mapper.dnd;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xquery.mapper.core.ui.common.FcPopupMessageView;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperTreeView;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperView;
import oracle.xquery.mapper.core.ui.mapper.dnd.XQueryDataFlavor;
import oracle.xquery.mapper.core.ui.mapper.dnd.XQueryTransferData;

/**
 * Drag And Drop handler for Mapper
 */
public class FcMapperTransferHandler
  extends TransferHandler
  implements IMapperDnDHelper
  {
    public FcMapperTransferHandler
      (
        IMapperGraphicalView view
      )
      {
        _view = view;
        _popupView = new FcPopupMessageView();
        // The popup never times out by itself. It is hidden only by dismissPopup: from the timer,
        // on an accepted drop, or in exportDone.
        _popupView.setDisplayTime(Integer.MAX_VALUE); //never disappear
      }

    /**
     * @return the graphical view
     */
    protected IMapperGraphicalView getGraphicalView()
      {
        return _view;
      }

    /**
     * @return the FcMapperTransferHandler associated with this helper
     */
    @Override
    public TransferHandler getTransferHandler()
      {
        return this;
      }

    /**
     * @return the drag source tree path
     */
    @Override
    public TreePath getDragSource()
      {
        return _dragSource;
      }

    /**
     * @return the drop target tree path
     */
    @Override
    public TreePath getDropTarget()
      {
        // A path is known only while canImport(TransferSupport) has stored a support and the drop
        // is over a JTree. After exportDone this returns null.
        if (_transferSupport != null)
          {
            DropLocation dl = _transferSupport.getDropLocation();

            if (dl instanceof JTree.DropLocation)
              {
                return ((JTree.DropLocation)dl).getPath();
              }
          }

        return null;
      }

    /**
     * Sets the drag source
     * @param dragSource the drag source tree path
     */
    @Override
    public void setDragSource
      (
        TreePath dragSource
      )
      {
        _dragSource = dragSource;
      }

    /**
     * Gets the component below the drag source (used for Drag Over icon)
     *
     */
    @Override
    public JComponent getDragOnComponent()
      {
        return _dragOnComponent;
      }

    /**
     * Sets the component below the drag source (used for Drag Over icon)
     */
    @Override
    public void setDragOnComponent
      (
        JComponent component
      )
      {
        _dragOnComponent = component;
      }

    @Override
    protected Transferable createTransferable
      (
        JComponent c
      )
      {
        // This handler must be installed only on JTree components, or this cast throws. The drag
        // source is the tree's selection when the drag starts.
        _dragSourceTree = (JTree)c;
        setDragSource(_dragSourceTree.getSelectionPath());

        return new Transferable()
          {
            public Object getTransferData
              (
                DataFlavor flavor
              )
              throws UnsupportedFlavorException, IOException
              {
                if (FcMapperTreeView.MAPPER_TREE_DATA_FLAVOR.equals(flavor))
                  {
                    // The mapper flavor carries the selected row indices, read when the data is
                    // asked for, not when the drag starts. Other flavors give null instead of
                    // UnsupportedFlavorException.
                    return _dragSourceTree.getSelectionRows();
                  }

                return null;
              }

            public DataFlavor[] getTransferDataFlavors()
              {
                return FcMapperTreeView.getAllowedTransferDataFlavors();
              }

            public boolean isDataFlavorSupported
              (
                DataFlavor flavor
              )
              {
                DataFlavor[] flavors = getTransferDataFlavors();

                for(DataFlavor known_flavor : flavors)
                  {
                    if(known_flavor.equals(flavor))
                      {
                        return true;
                      }
                  }

                return false;
              }
          };
      }

    @Override
    public int getSourceActions
      (
        JComponent c
      )
      {
        // Dragging from a mapper tree only ever offers a link action.
        return DnDConstants.ACTION_LINK;
      }

    /**
     * Finds the IMapperDropTarget for a given component
     * @param component the component for which to search a drop target
     * @return the drop target or null
     */
    private IMapperDropTarget getDropTargetOfComponent
      (
        JComponent component
      )
      {
        IMapperDropTarget drop_target = null;

        // A component that is itself a drop target takes precedence over the view that contains
        // it.
        if (component instanceof IMapperDropTarget)
          {
            drop_target = (IMapperDropTarget) component;
          }
        else
          {
            IMapperView mapper_view = _view.getViewOfComponent(component);

            if (mapper_view instanceof IMapperDropTarget)
              {
                drop_target = (IMapperDropTarget) mapper_view;
              }
          }

        return drop_target;
       }

     /**
      * Updates the drop action in the TransferSupport (if there is a pending drop to be done)
      * @param support the TransferSupport
      * @param dropTarget the drop target
      */
     protected void updateDropAction
       (
         TransferSupport support,
         IMapperDropTarget dropTarget
       )
       {
         // update drop action
         int drop_action = dropTarget.getDropAction();
         // ACTION_NONE means the target has no preference, so the action already in the support is
         // kept.
         if (drop_action != DnDConstants.ACTION_NONE)
           {
             support.setDropAction(drop_action);
           }
       }

    /**
     * Creates a DragOverIcon from an Icon and a text
     * @param icon the image of the icon
     * @param text the text of the label displayed insome occurences
     */
    protected Icon createDragOverIcon
      (
        Icon icon,
        String text
      )
      {
        JLabel label = new JLabel(icon);
        label.setText(text);
        // The label needs a size before it can paint. Math.max(1, …) keeps the BufferedImage at
        // least 1x1, because a zero width or height, as with an empty label, makes its constructor
        // throw.
        label.setSize(label.getPreferredSize());

        // paint the label to a BufferedImage and return a proxy icon
        BufferedImage img = new BufferedImage(
              Math.max(1, label.getWidth()),
              Math.max(1, label.getHeight()),
              BufferedImage.TYPE_INT_ARGB_PRE);
        Graphics2D g2d = img.createGraphics();
        // SRC at 0.6 alpha makes every painted pixel 60% opaque in the premultiplied image.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 0.6f));
        label.paint(g2d);
        g2d.dispose();

        return new ImageIcon(img);
      }

    /**
     * Updates  "Drag Over" icon displayed next to the mouse cursor
     * @param dropTarget the drop target
     * @param transferFlavors the transfer flavors
     */
    protected void updateDragOverIcon
      (
        IMapperDropTarget dropTarget,
        final DataFlavor[] transferFlavors
      )
      {
        // The label and the timer are created on the first drag-over and reused for every later
        // drag.
        if(_dragOverIconLb == null)
          {
            _dragOverIconLb = new JLabel();

            getGraphicalView().getLayeredPane().add(_dragOverIconLb, JLayeredPane.DRAG_LAYER);

            // creates a Timer used to determine whether the drag exited drag
            // over component. It is stopped and restarted in canImport for
            // every drag.
            _timer = new Timer(200, new ActionListener()
              {
                // This fires 200 ms after the last restart. If canImport has not run for 200 ms,
                // the drag is taken to have left the component.
                public void actionPerformed
                  (
                    ActionEvent ae
                  )
                  {
                    // drag exited drag over component
                    _dragOverIconLb.setVisible(false);
                    // hide popup
                    _popupView.dismissPopup();
                    // update canImport
                    canImport(getDragOnComponent(), transferFlavors);
                  }
              });
            _timer.setRepeats(false);
          }

        Icon dt_icon = dropTarget.getDragOverIcon();
        Icon drag_over_icon = createDragOverIcon(dt_icon, null);
        _dragOverIconLb.setIcon(drag_over_icon);

        // compute location of drag over icon
        Point mousePt = MouseInfo.getPointerInfo().getLocation();
        Point pt = new Point(mousePt);
        SwingUtilities.convertPointFromScreen(pt, getGraphicalView().getLayeredPane());
        // offset the icon to avoid receiving events again and again
        _dragOverIconLb.setBounds(pt.x + 20, pt.y,
                                  drag_over_icon.getIconWidth(),
                                  drag_over_icon.getIconHeight());

        // restart timer to avoid timeout
        _timer.restart();

        // show drag over icon
        _dragOverIconLb.setVisible(true);
      }

    /**
     * Updates an error message explaining why a link was rejected
     * @param dropTarget the drop target
     */
    protected void updateDropRejectReason
      (
        IMapperDropTarget dropTarget
      )
      {
        // The _timer restart below relies on updateDragOverIcon having created the timer, which
        // canImport always calls first.
        String drop_reject_reason = dropTarget.getDropRejectReason();

        if(drop_reject_reason != null)
          {
            // compute location of drag over icon
            Point mousePt = MouseInfo.getPointerInfo().getLocation();
            Point pt = new Point(mousePt);
            // The popup is placed relative to the layered pane's parent, 20 px below the cursor.
            SwingUtilities.convertPointFromScreen(pt, getGraphicalView().getLayeredPane().getParent());
            // offset the icon to avoid receiving events again and again
            pt.y += 20;
            // show error message
            _popupView.showPopup(drop_reject_reason, getGraphicalView().getLayeredPane().getParent(), pt);

            // restart timer to avoid timeout
            _timer.restart();
          }
         else
           {
            // hide popup
            _popupView.dismissPopup();
           }
      }

    /**
     * @see javax.swing.TransferHandler#canImport(javax.swing.TransferHandler.TransferSupport)
     */
    @Override
    public boolean canImport
      (
        TransferSupport support
      )
      {
        // The support must be stored before super.canImport. That call reaches
        // canImport(JComponent, DataFlavor[]), which reads _transferSupport, and importData later
        // reads it too.
        _transferSupport = support;
        // make sure drop insertion is displayed
        _transferSupport.setShowDropLocation(true);

        return super.canImport(support);
      }

    @Override
    public boolean canImport
      (
        final JComponent comp,
        final DataFlavor[] transferFlavors
      )
      {
        try
          {
            // This runs on every drag-over event, but it returns at once while a redraw thread
            // already exists.
            startRedrawThread();

            setDragOnComponent(comp);

            // repaint the view in case something was changed since the last redraw.
            // This happens when collapsing or expanding trees try to update X and Y.
            _view.refresh();

            IMapperDropTarget dropTarget = getDropTargetOfComponent(comp);

            if (dropTarget == null)
              {
                return false;
              }

            // In case of MultiSelection of nodes with same icon (e.g. nodes of the same type),
            // the dragged TreePath is the one that is selected last and not the one
            // the one that the user started to drag.
            // So if we datect that there is more than one one node selected, get the last
            // one that was hovered over during the drag (by the mouse) and select it.
            if (_dragSourceTree != null && _dragSourceTree.getSelectionCount() > 1)
              {
                // The view of the source tree must be an FcMapperTreeView, or this cast throws.
                FcMapperTreeView mapperTreeView = (FcMapperTreeView)_view.getViewOfComponent(_dragSourceTree);
                _dragSourceTree.setSelectionRow(mapperTreeView.getHoverRow());
              }

            //transfer data available only during a drag (see XQueryDataFlavor)
            //will throw InvalidDnDOperationException if the cursor is over a non-target.
            try
              {
                // _txData holds the data only while the current target accepts it. It is cleared
                // on rejection and again before the drop is handled.
                _txData = (XQueryTransferData) _transferSupport.getTransferable().getTransferData(XQueryDataFlavor.getInstance());
              }
            catch (InvalidDnDOperationException e)
              {
                // The reject happens before the drop action, icon or popup are updated.
                return false; //reject
              }

            updateDropAction(_transferSupport, dropTarget);

            // always show drag over icon
            updateDragOverIcon(dropTarget, transferFlavors);
            boolean canImport = dropTarget.canDrop(transferFlavors, _transferSupport);

            if (!canImport)
              {
                _txData = null;

                updateDropRejectReason(dropTarget);
              }
            else
              {
                // hide error popup if visible
                _popupView.dismissPopup();
              }

            return canImport;
          }
        catch (final Exception ex)
          {
            // Any other failure is logged, and the drop is rejected.
            LogUtil.logStackTrace(FcMapperTransferHandler.class.getName(), ex);
          }

        return false;
      }

    public XQueryTransferData getTransferData()
      {
        return _txData;
      }

    @Override
    public boolean importData
      (
        JComponent comp,
        Transferable t
      )
      {
        IMapperDropTarget dropTarget = getDropTargetOfComponent(comp);
        if (dropTarget == null)
          {
            return false;
          }

        // Cleared before handleDrop, so getTransferData returns null while the target handles the
        // drop.
        _txData = null;

        //pass drag source tree path here
        return dropTarget.handleDrop(getDragSource(), _transferSupport);
      }

    @Override
    protected void exportDone
      (
        JComponent c,
        Transferable t,
        int action
      )
      {
        // hide drag over icon on export done
        if (_dragOverIconLb != null)
          {
            _dragOverIconLb.setVisible(false);
          }
        if(_timer != null)
          {
            _timer.stop();
          }

        // hide error popup if visible
        _popupView.dismissPopup();

        // Order matters. The icon, timer and popup are hidden first. stopRedrawThread then clears
        // _dragSourceTree, which ends the redraw loop. The view is notified after that, and the
        // support is dropped last.
        super.exportDone(c, t, action);

        if (_dragSourceTree != null)
          {
            setDragSource(null);
          }

        stopRedrawThread();

        _view.dragDropDone(c, t, action);

        _transferSupport = null;
      }

    /**
     * Start and stop are synchronized on the handler, so a start cannot interleave with the
     * clearing in stopRedrawThread.
     */
    private synchronized void startRedrawThread()
      {
        if (_redrawThread != null)
          {
            return;
          }

        //NOTE:
        //If we are running JDK 1.5 let's get the source tree coordinates muy
        //caliente by redrawing the mapper view and forcing the drag over
        //to recompute the drag over line position on the target tree while the
        //mouse is over the source tree.
        //
        if (!"1.5".equals(System.getProperty("java.specification.version")))
          {
            // The thread starts only when java.specification.version is exactly "1.5". Otherwise
            // _redrawThread stays null and every call repeats this check.
            return;
          }

        _redrawThread =
          new Thread()
            {
              @Override
              public void run()
                {
                  // The loop ends only once stopRedrawThread sets _dragSourceTree to null. The
                  // interrupt just cuts the current sleep short.
                  while (_dragSourceTree != null)
                    {
                      try
                        {
                          Thread.sleep(100);
                        }
                      catch (InterruptedException ie)
                        {
                          //ignored
                        }

                      if (_dragSourceTree != null)
                        {
                          _view.refresh();
                        }
                    }
                }
            };

        _redrawThread.start();
      }

    private synchronized void stopRedrawThread()
      {
        // Nulling _dragSourceTree is what makes the redraw loop exit.
        _dragSourceTree = null;
        _dragSource = null;
        _dragOnComponent = null;

        if (_redrawThread != null)
          {
            _redrawThread.interrupt();
          }

        _redrawThread = null;
      }

    private IMapperGraphicalView        _view;
    private JTree                       _dragSourceTree;
    private TreePath                    _dragSource;
    //component below the drag source (used for Drag Over icon)
    private JComponent                  _dragOnComponent;
    protected TransferSupport           _transferSupport;
    private Thread                      _redrawThread;
    private FcPopupMessageView          _popupView;
    private JLabel                      _dragOverIconLb;
    private Timer                       _timer;
    private XQueryTransferData          _txData; //buffer used to store transfer data

    private static final long           serialVersionUID = 0L;
  }
