package oracle.xquery.mapper.core.ui.common;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.xquery.util.ContextUtil;
import oracle.xquery.mapper.core.mapper.network.ILink;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ITransformingNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.ui.common.mapper.CurvedLineBorder;
import oracle.xquery.mapper.core.ui.common.mapper.FcMapperConstants;
import oracle.xquery.mapper.core.ui.common.mapper.dnd.IMapperDnDHelper;
import oracle.xquery.mapper.core.ui.common.mapper.dnd.IMapperDropTarget;
import oracle.xquery.mapper.core.ui.common.mapper.layout.FunctionsTreeLayout;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperModel;
import oracle.xquery.mapper.core.ui.common.mapper.model.SelectableFactory;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperTreeView;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperView;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMappingFunctionIconRegistry;
import oracle.xquery.mapper.core.ui.common.menu.FcPopupMenu;
import oracle.xquery.mapper.core.ui.common.menu.IContextMenuProvider;
import oracle.xquery.mapper.core.ui.common.util.FcCurveUtil;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;
import oracle.xquery.mapper.core.ui.mapper.actions.CreateLinkCommand;
import oracle.xquery.mapper.core.ui.mapper.actions.DeleteTransformationFunctionAction;
import oracle.xquery.mapper.core.ui.mapper.model.XQueryMapperModel;
import oracle.xquery.mapper.core.ui.mapper.model.functionstree.FunctionsContainerModel;
import oracle.xquery.mapper.core.ui.mapper.model.functionstree.ITransformationNodeModel;
import oracle.xquery.mapper.core.ui.mapper.model.functionstree.TransformationsTree;
import oracle.xquery.mapper.core.ui.mapper.selection.FcMapperSelectionManager;
import oracle.xquery.mapper.core.ui.mapper.selection.ISelectable;
import oracle.xquery.mapper.core.ui.mapper.selection.ISelectionMetadata;
import oracle.xquery.mapper.core.ui.mapper.selection.SelectionMetadataFactory;
import oracle.xquery.mapper.core.ui.mapper.views.XQueryMapperView;

/**
 * Draggable container showing the tree of transformation functions mapped to a target node.
 */
public class FcTransformationsTreeContainer extends DraggableContainer implements IContextMenuProvider {
  private static final long serialVersionUID = 0L;

  /**
   * Size in pixels of each function label cell. addToContainer gives every label exactly GRIDX by
   * GRIDY, and findLinkPoint adds GRIDX to reach a cell's right edge.
   */
  public final static int GRIDX = 30;
  public final static int GRIDY = 23;
  /**
   * These gaps are passed to FunctionsTreeLayout together with the cell size, so they change the
   * computed panel extent.
   */
  private final static int SPACEX = 10;
  private final static int SPACEY = 10;

  /**
   * Loaded during class initialization, relative to this class's package. If the resource is
   * absent, getResource yields null and the ImageIcon constructor throws, so the class fails to
   * initialize.
   */
  final static Icon TxIcon = getIcon("res/images/tx.png");

  /**
   * Gradient colours for the expanded panel: color1 at the left edge and color2 at the right edge.
   */
  private static final Color color1 = new Color(238, 238, 255);
  private static final Color color2 = new Color(204, 204, 255);

  /**
   * Indicates whether this container shows its functions or the collapsed icon.
   */
  private boolean m_isExpanded = true;

  private FunctionsContainerModel m_functionsTreeModel;
  private ContentsPanel m_contents = null;
  private JComponent m_collapsedComponent;
  private IMapperView m_mapperView;

  /** The listener used to handle the visual selection of a transformation container when it is clicked by the user */
  private final MouseAdapter m_mouseListener = new MouseSelectionListener();

  /**
   * Optional. Every MouseSelectionListener callback checks it for null before forwarding.
   */
  private MouseListener _funcCompMouseListener;

  /**
   * @param fccModel Model of the transformation functions contained by this panel
   * @param mapperView XQuery mapper view that contains this panel
   */
  public FcTransformationsTreeContainer(FunctionsContainerModel fccModel,
                               IMapperView mapperView) {
    m_mapperView = mapperView;
    m_functionsTreeModel = fccModel;
    // initialize builds ContentsPanel, whose constructor reads m_mapperView and
    // m_functionsTreeModel, so both must be assigned before this call.
    initialize();
  }

  /**
   * The hit test uses this component's own coordinates, so any point inside the bounds can start a
   * drag, whether on the title bar or the contents.
   */
  public boolean isDragPoint(Point p) {
    return contains(p);
  }

  /**
   * Get the transformations tree model
   * @return The transformations tree model
   */
  public FunctionsContainerModel getFunctionsContainer() {
    return m_functionsTreeModel;
  }

  /**
   * Get the expanded state of the transformations tree.
   * @return true if expanded
   */
  public boolean isExpanded() {
    return m_isExpanded;
  }

  /**
   * The container is visible if its return tree path is visible in the target tree. Trailing path
   * components that are tree roots are skipped by walking up to the parent path first.
   */
  @Override
  public boolean isVisible() {
    TreePath path = m_functionsTreeModel.getReturnTreePath();
    JTree returnTypeTree =
      m_mapperView.getGraphicalView().getTargetTreeView().getTree();

    if (returnTypeTree == null || path == null) {
      return false;
    } else {
      // A single-component path is tested as it is. For longer paths, trailing components that are
      // tree roots are dropped one by one, but the loop stops at a path of length one, so
      // getParentPath is never asked for the parent of a root-only path.
      if (path.getPathCount() > 1) {
        IXQTreeTypeNode lastChild =
          (IXQTreeTypeNode)path.getLastPathComponent();

        // Every path component is cast to IXQTreeTypeNode, so the return path must hold only such
        // nodes.
        while (lastChild.isTreeRoot() && path.getPathCount() > 1) {
          path = path.getParentPath();
          lastChild = (IXQTreeTypeNode)path.getLastPathComponent();
        }
        return returnTypeTree.isVisible(path);
      } else {
        return returnTypeTree.isVisible(path);
      }
    }
  }

  /**
   * Toggles the 'expanded' state, keeping the right edge and the vertical center in place.
   */
  protected void toggleExpandedState() {
    // Only the CENTER slot is swapped. The title bar stays in NORTH in both states.
    m_isExpanded = !m_isExpanded;

    if (m_isExpanded) {
      Point oldP = getLocation();
      Dimension oldDim = getPreferredSize();
      remove(m_collapsedComponent);
      add(m_contents, BorderLayout.CENTER);
      // Preferred sizes are read before and after the swap, so the swap must stay between the two
      // reads.
      Dimension newDim = getPreferredSize();
      setSize(newDim);
      // The right edge and the vertical centre stay in place. Example: at (200, 100), going from
      // 120x60 to 30x30 gives (200+120-30, 100+30-15) = (290, 115).
      Point newP = new Point(oldP.x + oldDim.width - newDim.width, oldP.y +
                             oldDim.height / 2 - newDim.height / 2);
      setLocation(newP);
      revalidate();
    } else {
      Point oldP = getLocation();
      Dimension oldDim = getPreferredSize();
      remove(m_contents);
      add(m_collapsedComponent, BorderLayout.CENTER);
      Dimension newDim = getPreferredSize();
      setSize(newDim);
      Point newP = new Point(oldP.x + oldDim.width - newDim.width, oldP.y +
                             oldDim.height / 2 - newDim.height / 2);
      setLocation(newP);
      revalidate();
    }
    // findLinkPoint returns different points depending on the expanded state, so the whole mapper
    // view is refreshed and repainted.
    m_mapperView.refresh();
    m_mapperView.getComponent().repaint();
  }

  /**
   * Initialize the transformation component
   */
  private void initialize() {
    setOpaque(false);
    // m_mouseListener is set by a field initializer, which has already run at this point, so the
    // collapsed label can register it.
    createCollapsedComponent();

    setLayout(new BorderLayout());
    add(new IconTitleBar(this), BorderLayout.NORTH);
    // Added in CENTER to match m_isExpanded starting as true.
    m_contents = new ContentsPanel();
    add(m_contents, BorderLayout.CENTER);
    addMouseListener(m_mouseListener);
  }

  /**
   * Set a mouse listener that the MouseSelectionListener of this container delegates its mouse events to.
   *
   * @param funcCompMouseListener the mouse listener notified of mouse events on this container and its function components
   */
  public void setFunctionComponentsMouseListener(MouseListener funcCompMouseListener) {
    _funcCompMouseListener = funcCompMouseListener;
  }

  /**
   * Build the context menu for this FcTransformationsTreeContainer
   * @param menu The JPopupMenu in which to add the menu elements
   * @param source The object being context-clicked on
   */
  public void buildContextMenu(JPopupMenu menu, Object source) {
    if(menu !=null) {
      // Only function labels get a menu item. Right-clicks on the panel or the collapsed icon
      // leave the menu empty, so showContextMenu does not show it.
      if(source instanceof FunctionLabel) {
        FunctionLabel fnUI = (FunctionLabel)source;
        AbstractNwNode functionNode = fnUI.m_fnNode;
        if(functionNode != null) {
          Action deleteFnAction = new DeleteTransformationFunctionAction(
            ((XQueryMapperModel)m_mapperView.getMapperModel()).getNetworkEditor(),
            functionNode,
            m_mapperView.getGraphicalView().getCommandProcessor());
          JMenuItem item = new JMenuItem(deleteFnAction);
          menu.add(item);
        }
      }
    }
  }

  public class ContentsPanel extends JPanel {
    private static final long serialVersionUID = 0L;

    /**
     * Re-applies an existing selection. If the manager's stored FUNCTION_CHAIN state holds the
     * metadata for this container's return path, a fresh selectable is created and selected, so a
     * rebuilt panel keeps its selected look.
     */
    private ContentsPanel() {
      FcMapperSelectionManager manager =
        m_mapperView.getGraphicalView().getSelectionManager();
      ISelectionMetadata selectionInfo =
        SelectionMetadataFactory.getFunctionChainMetadata(m_mapperView.getGraphicalView().getTargetTreeView().getTree(),
                                                          m_functionsTreeModel.getReturnTreePath());

      List<ISelectionMetadata> sels =
        manager.getSelectionStateOfType(ISelectable.Type.FUNCTION_CHAIN);
      if (sels != null && sels.contains(selectionInfo)) {
        FcMapperModel model = m_mapperView.getMapperModel();
        if (model instanceof XQueryMapperModel) {
          ISelectable selectable =
            SelectableFactory.createFnsContainerSelectable(m_functionsTreeModel,
                                                          ((XQueryMapperModel)model).getNetworkEditor(),
                                                          selectionInfo);
          manager.setSelection(selectable, false);
        }
      }
      initializeMembers();
    }

    /**
     * Paints a thicker border if the component is selected.
     */
    @Override
    protected void paintBorder(Graphics g) {
      // Works on a copy of the Graphics, so the stroke and hint changes cannot leak into other
      // painting. The stroke width is 1 when unselected and 2 when selected.
      Graphics2D graphics = (Graphics2D)g.create();
      Stroke oldStroke = graphics.getStroke();
      RenderingHints oldHints = graphics.getRenderingHints();

      if (!isSelected()) {
        graphics.setStroke(new BasicStroke(1.0f));
      } else {
        graphics.setStroke(new BasicStroke(2.0f));
      }
      RenderingHints hints =
        new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                           RenderingHints.VALUE_ANTIALIAS_ON);
      graphics.setRenderingHints(hints);
      super.paintBorder(graphics);

      graphics.setRenderingHints(oldHints);
      graphics.setStroke(oldStroke);
      graphics.dispose();
    }

    /**
     * When opaque, fills a left-to-right gradient inside a rounded rectangle whose arcs come from
     * CurvedLineBorder, so the fill follows the border outline.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void paintComponent(Graphics g) {
      Graphics2D g2d = (Graphics2D)g;
      // Render the background
      if (!isOpaque()) {
        super.paintComponent(g);
        return;
      }
      int w = getWidth();
      int h = getHeight();
      GradientPaint gp =
        new GradientPaint(0, 0, color1, w, 0, color2);

      g2d.setPaint(gp);
      g2d.fill(new RoundRectangle2D.Double(0, 0, w, h,
                                           CurvedLineBorder.calculateArcWidth(w,
                                                                              h),
                                           CurvedLineBorder.calculateArcHeight(w,
                                                                               h)));
      // Opacity is switched off around super.paintComponent so the UI delegate does not paint a
      // rectangular background over the gradient. It is switched back on so the next paint takes
      // the gradient branch again.
      setOpaque(false);
      super.paintComponent(g);
      setOpaque(true);
    }

    @Override
    protected void paintChildren(Graphics g) {
      // Links are painted after the children so the curves appear on top of the labels.
      super.paintChildren(g);
      if (m_isExpanded) { //paint internal links
        paintInternalLinks(g);
      }
    }

    private void paintInternalLinks(Graphics g) {
      Color c =
        m_mapperView.getGraphicalView().getColorForHighLightType(FcMapperConstants.LINK_HIGHLIGHT.NORMAL);

      Graphics2D g2d = (Graphics2D)g;
      RenderingHints oldHints = g2d.getRenderingHints();
      Color oldColor = g.getColor();
      RenderingHints hints =
        new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                           RenderingHints.VALUE_ANTIALIAS_ON);
      g.setColor(c);
      g2d.setRenderingHints(hints);

      // For each link, the value's first node is the start of the drawn curve and the second node
      // is its end.
      Set<ILink> links = m_functionsTreeModel.getMappings().keySet();
      for (ILink link : links) {
        Pair<INwNode, INwNode> nodes = m_functionsTreeModel.getMappings().get(link);
        paintLink(nodes.first(), nodes.second(), g);
      }

      g.setColor(oldColor);
      g2d.setRenderingHints(oldHints);
    }

    private void paintLink(INwNode first, INwNode second, Graphics g) {
      // A node that is not in the tree yields a null point, and that link is skipped without
      // error.
      Point p1 = findLinkPoint(m_functionsTreeModel.getTransformationTree().getRootNode(), first, true);
      Point p2 = findLinkPoint(m_functionsTreeModel.getTransformationTree().getRootNode(), second, false);

      if ((p1 != null) && (p2 != null)) {
        FcCurveUtil.drawCurve((Graphics2D)g, p1.x, p1.y, p2.x, p2.y, 0, 0);
      }

    }

    private void initializeMembers() {
      // With a null layout, each child keeps the bounds set in addToContainer.
      setLayout(null);
      setOpaque(true);
      setBorder(new CurvedLineBorder(Color.blue));

      FunctionsTreeLayout nodePositionCalculator =
        new FunctionsTreeLayout(new TransformationsTree[] { m_functionsTreeModel.getTransformationTree() }, GRIDX,
                                GRIDY, SPACEX, SPACEY);

      // All four sizes are pinned to the layout's extent. The preferred size feeds the container's
      // preferred size, which toggleExpandedState reads.
      setPreferredSize(new Dimension(nodePositionCalculator.getWidth(),
                                     nodePositionCalculator.getHeight()));
      setMinimumSize(new Dimension(nodePositionCalculator.getWidth(),
                                   nodePositionCalculator.getHeight()));
      setMaximumSize(new Dimension(nodePositionCalculator.getWidth(),
                                   nodePositionCalculator.getHeight()));
      setSize(new Dimension(nodePositionCalculator.getWidth(),
                            nodePositionCalculator.getHeight()));

      ITransformationNodeModel root = m_functionsTreeModel.getTransformationTree().getRootNode();
      addToContainer(root);
    }

    /**
     * Pre-order recursion that adds one label per tree node, placed at the node's model
     * coordinates in a GRIDX by GRIDY cell. A root with no children adds a single label.
     */
    private void addToContainer(ITransformationNodeModel functionModel) {
      JComponent toAdd = createFunctionComponent(functionModel.getTransform());

      add(toAdd);
      toAdd.setBounds(functionModel.getNodeX(),
                      functionModel.getNodeY(), GRIDX, GRIDY);

      for (ITransformationNodeModel child : functionModel.getChildren()) {
        addToContainer(child);
      }
    }
  } // ContentsPanel

  /**
   * Find the point, either the start or the end point, of a link in an {@code fnsContainer}.
   * @param root The functions tree root
   * @param node The node for which we want to find a location point
   * @param isStart Whether we are looking for the start or the end point
   * @return The start or end point for the supplied node, or null
   */
  public Point findLinkPoint(ITransformationNodeModel root, INwNode node,
                             boolean isStart) {
    // When collapsed, every link meets the container at its vertical centre, starting on the right
    // edge and ending on the left, whatever node is asked for. Example: a 30x30 collapsed size
    // gives start (30, 15) and end (0, 15).
    if (!m_isExpanded) {
      if (isStart) {
        return new Point(getPreferredSize().width,
                         getPreferredSize().height / 2);
      } else {
        return new Point(0, getPreferredSize().height / 2);
      }
    }
    // When expanded, node must be an ITransformingNode or this cast throws.
    ITransformingNode txNode = (ITransformingNode)node;
    if (txNode.equals(root.getTransform())) {
      if (isStart) {
        // A start point lies on the cell's right edge and an end point on its left edge. The
        // vertical offset is a fixed 11 pixels and does not follow GRIDY.
        return new Point(root.getNodeX() + GRIDX, root.getNodeY() + 11);
      } else {
        return new Point(root.getNodeX(), root.getNodeY() + 11);
      }
    }

    // Depth-first search where the first match wins. Returns null when the node is not in this
    // subtree.
    for (ITransformationNodeModel child : root.getChildren()) {
      Point p = findLinkPoint(child, node, isStart);
      if (p != null) {
        return p;
      }
    }
    return null;
  }

  /**
   * Revalidates and repaints the parent when dragging ends.
   */
  public void notifyDragEnd() {
    // getParent must be non-null. The parent is revalidated and repainted so its layout and
    // painting follow the container.
    super.notifyDragEnd();
    getParent().validate();
    getParent().repaint();
  }

  /**
   * Revalidates and repaints the parent while dragging.
   */
  public void notifyDragging() {
    super.notifyDragging();
    getParent().validate();
    getParent().repaint();
  }

  /**
   * Get the link between this container's transformation nodes which passes near the supplied point, or null.
   * @param pt The point to test
   * @return The link near the point, or null
   */
  private ILink getLinkNearPoint(Point pt) {
    // Uses the same endpoints and the same 0, 0 arguments as paintLink, so a click is tested
    // against the curve that is drawn. Returns the first link, in set iteration order, that passes
    // curveContains with 2 as its last argument.
    Set<ILink> links = m_functionsTreeModel.getMappings().keySet();
    for (ILink link : links) {
      Pair<INwNode, INwNode> nodes = m_functionsTreeModel.getMappings().get(link);
      Point p1 = findLinkPoint(m_functionsTreeModel.getTransformationTree().getRootNode(), nodes.first(), true);
      Point p2 = findLinkPoint(m_functionsTreeModel.getTransformationTree().getRootNode(), nodes.second(), false);
      if (p1 != null && p2 != null &&
          FcCurveUtil.curveContains(p1.x, p1.y, p2.x, p2.y, 0, 0, pt,
                                  2))
        return link;
    }
    return null;
  }

  /**
   * Indicates that this components is selected. Used to paint
   * with a thicker border.
   */
  private boolean isSelected() {
    FcMapperSelectionManager manager =
      m_mapperView.getGraphicalView().getSelectionManager();
    List<ISelectable> selections = manager.getCurrentSelections();

    // The cast is guarded by the type check. A selection belongs to this container when its
    // functions model equals this container's model.
    for (ISelectable selection : selections) {
      if (selection != null &&
          selection.getSelectionType() == ISelectable.Type.FUNCTION_CHAIN
          && ((SelectableFactory.FunctionChainSelection)selection).getFunctionsModel().equals(m_functionsTreeModel)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Create the shrunk UI representation of a tranformation container in an XQuery mapper. A tranformation container
   * always has an icon which does not actually represent anything and is the same for every transformation container.
   */
  private void createCollapsedComponent() {
    m_collapsedComponent = new JLabel(TxIcon);
    m_collapsedComponent.setBorder(null);
    m_collapsedComponent.setOpaque(false);
    m_collapsedComponent.setFocusable(false);

    // The collapsed label is neither m_contents nor this container nor a FunctionLabel, so its
    // clicks reach no selection branch in mouseClicked. They still go through the context-menu
    // check and are forwarded to _funcCompMouseListener.
    m_collapsedComponent.addMouseListener(m_mouseListener);
  }

  /**
   * Create the JLabel UI representation of a function in an FcTransformationsTreeContainer
   */
  private JComponent createFunctionComponent(ITransformingNode txNode) {
    JComponent fnUI = new FunctionLabel((AbstractNwNode)txNode);
    fnUI.addMouseListener(m_mouseListener);
    return fnUI;
  }

  /**
   * Get an icon from a relative path to the icon file.
   * @param name The path to the icon file
   * @return The created ImageIcon
   */
  static ImageIcon getIcon(String name) {
    return new ImageIcon(FcTransformationsTreeContainer.class.getResource(name));
  }

  private class MouseSelectionListener extends MouseAdapter {
    /**
     * Show context menu, if applicable, and notify listeners of the function component click action
     * @param me
     */
    @Override
    public void mousePressed(MouseEvent me) {
      // Both press and release are checked because which event is the popup trigger depends on the
      // platform.
      showContextMenu(me);

      //notify listeners of function component click
      if (_funcCompMouseListener != null) _funcCompMouseListener.mousePressed(me);
    }

    /**
     * Show context menu, if applicable, and notify listeners of the function component click action
     * @param me
     */
    @Override
    public void mouseReleased(MouseEvent me) {
      showContextMenu(me);

      //notify listeners of function component click
      if (_funcCompMouseListener != null) _funcCompMouseListener.mouseReleased(me);
    }

    @Override
    public void mouseClicked(MouseEvent me) {
      // They've clicked on this FcTransformationsTreeContainer
      if (me.getSource().equals(m_contents) ||
          me.getSource().equals(FcTransformationsTreeContainer.this)) {
        ILink link = getLinkNearPoint(SwingUtilities.convertPoint((Component)me.getSource(), me.getPoint(), m_contents));
        if (link != null) {
          // The link's destination port belongs to an argument node, and that node's parent is the
          // function node.
          INwNode argNode = link.getDestinationPort().getNode();
          INwNode fnNode = argNode.getParent();
          selectFunction(fnNode);
        } else {
          // Clicking an already selected container changes nothing. Otherwise the container is
          // selected and repainted, so paintBorder uses the thicker stroke.
          if (!isSelected()) {
            FcMapperSelectionManager manager =
              m_mapperView.getGraphicalView().getSelectionManager();
            FcMapperModel model = m_mapperView.getMapperModel();
            if (model instanceof XQueryMapperModel) {
              ISelectionMetadata selectionInfo =
                SelectionMetadataFactory.getFunctionChainMetadata(m_mapperView.getGraphicalView().getTargetTreeView().getTree(),
                                                                  m_functionsTreeModel.getReturnTreePath());
              ISelectable selectable =
                SelectableFactory.createFnsContainerSelectable(m_functionsTreeModel,
                                                              ((XQueryMapperModel)model).getNetworkEditor(),
                                                              selectionInfo);
              manager.setSelection(selectable, false);
              repaint();
            }
          }
        }
      } else if (me.getSource() instanceof FunctionLabel) {
        // They've clicked on a function label
        if (!isSelected()) {
          FcMapperSelectionManager manager =
            m_mapperView.getGraphicalView().getSelectionManager();
          FcMapperModel model = m_mapperView.getMapperModel();
          if (model instanceof XQueryMapperModel) {
            ISelectionMetadata selectionInfo =
              SelectionMetadataFactory.getFunctionChainMetadata(m_mapperView.getGraphicalView().getTargetTreeView().getTree(),
                                                                m_functionsTreeModel.getReturnTreePath());
            ISelectable selectable =
              SelectableFactory.createFnsContainerSelectable(m_functionsTreeModel,
                                                            ((XQueryMapperModel)model).getNetworkEditor(),
                                                            selectionInfo);
            manager.setSelection(selectable, false);
            repaint();
          }
        }
      }

      //notify listeners of function component click
      if (_funcCompMouseListener != null) _funcCompMouseListener.mouseClicked(me);

    }

    /**
     * Notify listeners of function component mouseEntered, if they exist
     * @param me
     */
    @Override
    public void mouseEntered(MouseEvent me) {
      //notify listeners of function component mouse entered
      if (_funcCompMouseListener != null) _funcCompMouseListener.mouseEntered(me);
    }

    /**
     * Notify listeners of function component mouseExited, if they exist
     * @param me
     */
    @Override
    public void mouseExited(MouseEvent me) {
      //notify listeners of function component mouse exited
      if (_funcCompMouseListener != null) _funcCompMouseListener.mouseExited(me);
    }

    /**
     * Returns true whenever the event is a popup trigger, even when the menu stays empty and is
     * not shown.
     */
    private boolean showContextMenu(MouseEvent e) {
      if (e.isPopupTrigger()) {
        FcPopupMenu menu = new FcPopupMenu();
        buildContextMenu(menu, e.getSource());
        if(menu.getComponentCount()>0) {
          menu.show(e.getComponent(), e.getX(), e.getY());
        }
        return true;
      }
      return false;
    }
  }

  private void selectFunction(FunctionLabel fnUI) {
    //TODO: implement select function
  }

  /**
   * Every label among the direct children of m_contents whose node equals fnNode is passed on.
   */
  private void selectFunction(INwNode fnNode) {
    Component[] comps = m_contents.getComponents();
    for (Component comp : comps) {
      if (comp instanceof FunctionLabel &&
          fnNode.equals(((FunctionLabel)comp).m_fnNode)) {
        selectFunction((FunctionLabel)comp);
      }
    }
  }

  public class FunctionLabel extends JLabel implements IMapperDropTarget {
    private static final long serialVersionUID = 0L;
    /**
     * Null after canDrop accepts.
     */
    private String _dropRejectReason; // Why the drop is being rejected

    // The Integer array containing the indices of the unmapped arguments
    // of the function being represented.
    private Integer[] m_incomplete;
    /**
     * canDrop reads this only when m_incomplete is null or empty, and any positive value allows a
     * drop.
     */
    private int m_add_incomplete;

    // The network node corresponding to this label
    private AbstractNwNode m_fnNode;

    //
    // Constructor
    //

    private FunctionLabel(AbstractNwNode fnNode) {
      // fnNode must be an AbstractFunctionCall. Incomplete inputs are read once here, so the
      // tooltip, the warning overlay and canDrop reflect the node as it was when the label was
      // built.
      m_fnNode = fnNode;

      // Get the list of incomplete arguments
      m_incomplete = ((AbstractFunctionCall)m_fnNode).getIncompleteInputs();
      m_add_incomplete = ((AbstractFunctionCall)m_fnNode).getAddIncompleteInputs();

      // Set the UI part of the fcn label
      setBorder(null);
      setOpaque(false);
      setFocusable(false);

      // Set the icon on the fcn label
      inferIcon();

      // Set the tip on the node icon
      setToolTipText(inferTootipText());

      // Set the drop handler on the function label
      IMapperDnDHelper dndHelper =
        m_mapperView.getGraphicalView().getDnDHelper();
      setTransferHandler(dndHelper.getTransferHandler());
    }

    private String inferTootipText() {
      StringBuilder tooltipText = new StringBuilder("<html><head></head><body>");

      tooltipText.append(((AbstractFunctionCall)m_fnNode).getFormattedFunctionSignature());
      // The count goes directly before the localized text, with no separator added here.
      if (m_incomplete != null && m_incomplete.length > 0) {
        tooltipText.append("<br/>");
        tooltipText.append(m_incomplete.length);
        tooltipText.append(I18NXQueryUtils.getResource("unmapped.inputs"));
      }

      tooltipText.append("</body></html>");

      return tooltipText.toString();
    }

    private void inferIcon() {
      IMappingFunctionIconRegistry fcnIconRegistry =
        m_mapperView.getGraphicalView().getMapperLineView().getMappingFunctionIconRegistry();
      QName fnName = AbstractFunctionCall.getQName(m_fnNode.getASTWrapperNode());

      // Override the default function namespace if possible
      Context ctx = m_fnNode.getContext();
      // Prefix resolution falls back to the context's default function namespace, which decides
      // the namespace used for the icon lookup.
      fnName =
          ContextUtil.resolveUriByPrefix(fnName, ctx, ctx.getDefaultFunctionNamespace());

      String functionName = fnName.getLocalPart();
      int arity = AbstractFunctionCall.getArity(m_fnNode.getASTWrapperNode());

      // If the function is the built-in fn:concat, display an ellipsis icon to reflect the fact that
      // fn:concat supports one or more parameters
      if (functionName.equals("concat") && fnName.getNamespaceURI() != null &&
          !"".equals(fnName.getNamespaceURI().trim()) &&
          ("http://www.w3.org/2004/07/xpath-functions".equals(fnName.getNamespaceURI()) ||
           "http://www.w3.org/2005/xpath-functions".equals(fnName.getNamespaceURI()))) {
        // -1 is the arity passed to the icon registry for concat from either XPath functions
        // namespace, so every concat call shares one icon whatever its argument count.
        arity = -1;
      }

      Icon icon =
        fcnIconRegistry == null ? null : fcnIconRegistry.getIcon(fnName, arity);

      // If there is no icon registered for the function, use a default icon
      if (icon == null) {
        // Used when there is no registry, or when the registry has no icon for this name and
        // arity.
        icon = FcUIHelper.getIcon("function.png");
      }

      if (m_incomplete != null && m_incomplete.length > 0) {
        // Create buffered image with icon and warning overlay.
        BufferedImage img =
            new BufferedImage(icon.getIconWidth(), icon.getIconHeight(),
                    BufferedImage.TYPE_INT_ARGB_PRE);
        Graphics2D g2d = img.createGraphics();

        // Draw the function icon into the buffered image
        icon.paintIcon(null, g2d, 0, 0);
        Icon incompleteOverlayIcon =
          FcUIHelper.getIcon(FcUICommonConstants.IMG_OVERLAY_WARNING);
        JLabel label = new JLabel(incompleteOverlayIcon);
        // The label height is twice the icon height minus the overlay height, and the label
        // centres its icon vertically, so the overlay's bottom lines up with the function icon's
        // bottom. Example: a 16-pixel icon with an 8-pixel overlay gives a height of 24, and the
        // overlay is drawn from y 8 to 16. The width is the overlay's preferred width, so the
        // overlay sits at x 0.
        label.setSize(label.getPreferredSize().width,
                      icon.getIconHeight() * 2 -
                      incompleteOverlayIcon.getIconHeight());
        // Draw a warning overlay into the buffered image
        label.paint(g2d);

        g2d.dispose();
        icon = new ImageIcon(img);
      }

      // Specify the icon for the function label
      setIcon(icon);
    }

    //
    // IMapperDropTarget methods
    //

    /**
     * @param  transferFlavors the flavors offered by the drop object
     *
     * @param support the transfer support object, it contains the input
     * component.
     *
     * Return true if the function allow drop operation
     */
    @Override
    public boolean canDrop(DataFlavor[] transferFlavors,
                           TransferHandler.TransferSupport support) {
      boolean isAllowed = false;

      // The reason starts as the generic rejection and is cleared only when the drop is accepted.
      _dropRejectReason =
          I18NXQueryUtils.getResource("only.a.source.node.can.be.dropped.as.an.input.parameter.to.a.transformation.function");

      TreePath dragSource =
          m_mapperView.getDnDHelper().getDragSource();
      if (dragSource != null) {
        // Only drags whose path begins at the source tree root qualify, compared by identity.
        Object tn = dragSource.getPathComponent(0);
        if (tn == m_mapperView.getMapperModel().getSourceRoot()) {
          // Dragged item must be a valid drop target and the function
          // node label must contain at least one missing argument,
          // otherwise return the default rejection reason
          for (DataFlavor flavor : transferFlavors) {
            if (FcMapperTreeView.MAPPER_TREE_DATA_FLAVOR.equals(flavor)) {
              // Checks the label taken from the support, which is not necessarily this label.
              Component comp = support.getComponent();
              if (comp instanceof FunctionLabel) {
                FunctionLabel fnUI = (FunctionLabel)comp;

                // Check if the function node has any unmapped
                // arguments left. If so, allow the dragging.
                Integer[] incomplete = fnUI.getIncompleteArgumentIndices();
                // Accepts when a listed argument is unmapped or when the add-incomplete count is
                // positive. Otherwise the reason becomes the all-specified message.
                if (incomplete != null && incomplete.length > 0) {
                  _dropRejectReason = null;
                  isAllowed = true;
                } else {
                  int addIncomplete = fnUI.getAddIncompleteIndices();
                  if (addIncomplete > 0) {
                    _dropRejectReason = null;
                    isAllowed = true;
                  } else {
                    // All input parameters have been specified.
                    _dropRejectReason =
                        I18NXQueryUtils.getResource("all.input.parameters.of.the.transformation.function.have.been.specified");
                  }
                }
              }
            }
          }
        }
      }

      return isAllowed;
    }

    @Override
    public boolean handleDrop(Object dragSource, TransferHandler.TransferSupport support) {
      // Both arguments are ignored. The command comes from the view's getCreateLinkCommand, which
      // requires the graphical view to be an XQueryMapperView, and the method returns false when
      // that command is null.
      boolean isAnyImpact = false;

      // The drop target corresponds to a fcn argument. Execute the
      // create link command through the command processor.
      CreateLinkCommand cmd =
        ((XQueryMapperView)m_mapperView.getGraphicalView()).getCreateLinkCommand();
      if (cmd != null) {
        m_mapperView.getGraphicalView().getCommandProcessor().execute(cmd);
        isAnyImpact = true;
      }

      return isAnyImpact;
    }

    @Override
    public int getDropAction() {
      // A drop creates a link rather than moving or copying data.
      return DnDConstants.ACTION_LINK;
    }

    @Override
    public Icon getDragOverIcon() {
      return FcUIHelper.getIcon(FcUICommonConstants.IMG_BLANK);
    }

    @Override
    public String getDropRejectReason() {
      return _dropRejectReason;
    }

    public Integer[] getIncompleteArgumentIndices() {
      return m_incomplete;
    }

    public int getAddIncompleteIndices() {
      return m_add_incomplete;
    }

    public AbstractNwNode getFunctionNode() {
      return m_fnNode;
    }


  }

}
