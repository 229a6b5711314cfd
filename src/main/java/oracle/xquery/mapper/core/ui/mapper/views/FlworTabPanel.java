package oracle.xquery.mapper.core.ui.mapper.views;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.IPort;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.FlworNode;
import oracle.xquery.mapper.core.mapper.network.nodes.OrderByClause;
import oracle.xquery.mapper.core.mapper.network.nodes.WhereClause;
import oracle.xquery.mapper.core.ui.common.mapper.CurvedLineBorder;
import oracle.xquery.mapper.core.ui.common.FcUICommonConstants;
import oracle.xquery.mapper.core.ui.common.layout.GridBagHelper;
import oracle.xquery.mapper.core.ui.common.mapper.FcMapperConstants;
import oracle.xquery.mapper.core.ui.common.mapper.dnd.IMapperDropTarget;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperModel;
import oracle.xquery.mapper.core.ui.common.mapper.model.SelectableFactory;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperLineView;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperTreeView;
import oracle.xquery.mapper.core.ui.common.mapper.views.ILineContentProvider;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;
import oracle.xquery.mapper.core.ui.common.util.FcLine;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;
import oracle.xquery.mapper.core.ui.mapper.MapperConstants;
import oracle.xquery.mapper.core.ui.mapper.model.XQueryMapperModel;
import oracle.xquery.mapper.core.ui.mapper.selection.FcMapperSelectionManager;
import oracle.xquery.mapper.core.ui.mapper.selection.ISelectionMetadata;
import oracle.xquery.mapper.core.ui.mapper.selection.SelectionMetadataFactory;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * The panel for displaying FLWOR zone bulb tab and for handling
 * mouse or drag and drop events on the bulb.
 * 
 */
public class FlworTabPanel extends JPanel implements IMapperDropTarget, ILineContentProvider {
  private static final long serialVersionUID = 0L;

  private static final int FLWOR_ICON_WIDTH = 16;
  private static final int FLWOR_ICON_HEIGHT = 16;
  private static final int TAB_MARGIN = 2;
  private static final int TAB_EXT_HEIGHT = FcUIHelper.JTREE_ITEM_HEIGHT - 4;
  static final int TAB_WIDTH = 22;
  private static final String ICON_TEXT_ZONE = "Z";
  private static final String ICON_TEXT_FLWOR = "FL";
  private static final String ICON_TEXT_WHERE = "W";
  private static final String ICON_TEXT_ORDERBY = "O";
  private static final String ICON_PATH_FLWOR = FcUICommonConstants.IMG_BUBBLE_BLUE;
  private static final String ICON_PATH_WHERE = MapperConstants.IMG_WHERE_ORDERBY;
  private static final String ICON_PATH_ORDERBY = FcUICommonConstants.IMG_BUBBLE_GREEN;
  private static final String ICON_PATH_GREEN = FcUICommonConstants.IMG_BUBBLE_GREEN;
  private static final String ICON_PATH_GREY = FcUICommonConstants.IMG_BUBBLE_GREY;

  private static final Color c_veryLightGray = new Color(230, 230, 230);

  private FlworMarkerView _flworMarkerView; // the owner of the panel
  private FlworNode _flworNode;         // the underlying for or let node
  private String _dropRejectReason;     // the fail reason for a drop - unimplemented
  private WhereClause _whereNode;       // the underlying where node
  private OrderByClause _orderbyNode;   // the underlying order by node

  private JPanel _content;              // the actionable container of the zone tab for or let

  private MouseListener _mouseListener; // the mouse listener on the zone tab bulb
  private TextOverlayIconLabel _hoverLabel; // the bulb label the mouse hovers if any
  private Color _hoverColor;            // the hover color for lines pointing to the label
  private Color _selectColor;           // the color for highlighting the border of the label
  private Color _normalColor;           // the normal color for lines pointing to the label

  /**
   * Create the FlworTabPanel.
   * 
   * @param flworMarkerView  the flwor marker panel that creates this tab panel
   */
  public FlworTabPanel(FlworMarkerView flworMarkerView) {
    _flworMarkerView = flworMarkerView;

    setLayout(null);
    setOpaque(false);
    createComponents();
    // The colors are read after createComponents, and both come from the graphical view.
    _hoverColor = getGraphicalView().getColorForHighLightType(FcMapperConstants.LINK_HIGHLIGHT.HOVER);
    _selectColor = getGraphicalView().getColorForHighLightType(FcMapperConstants.LINK_HIGHLIGHT.SELECTED);
    _normalColor = Color.GREEN.darker();
  }

  /**
   * Select the element and fire the associative events.
   * 
   * @param index  the index of the bulb label to select.
   * @param isWhere <code>true</code> indicates the node is a where node;
   * <code>false</code> otherwise.
   */ 
  void selectElement(int index, boolean isWhere) {
    MouseEvent me = null;
    TextOverlayIconLabel selectedFlworElement = null;

    // Indexes follow the add order in updateFlworTab: 0 is FLWR, 1 is WHERE, 2 is ORDERBY. An
    // index past the last label does nothing.
    Component[] comps = _content.getComponents();

    if (comps.length > index && comps[index] instanceof TextOverlayIconLabel)
      selectedFlworElement = (TextOverlayIconLabel)comps[index];

    if (selectedFlworElement != null) {
      updateSelectable(selectedFlworElement);
      // _hoverLabel is set before the synthetic event fires, so mouseClicked sees it when it
      // decides whether to keep it.
      _hoverLabel = selectedFlworElement;
      // The event's source is the label, so the listener treats it as a real event on that bulb.
      // hookListeners must have run first, or _mouseListener is null.
      me = new MouseEvent(selectedFlworElement, 0, System.currentTimeMillis(), 0, 0, 0, 0, 0, 1, false, 0);

      // A disabled tab is driven through the click path, which calls handleHoverFlworTabClicked.
      // An enabled tab only gets the hover path.
      if (!isEnabled()) {
        _mouseListener.mouseClicked(me);
      } else {
        _mouseListener.mouseEntered(me);
      }
    }
  }

  private IMapperGraphicalView getGraphicalView() {
    return _flworMarkerView.getGraphicalView();
  }

  private TargetMapperTree getTargetMapperTreeView() {
    return _flworMarkerView.getTargetMapperTreeView();
  }

  /**
   * Create the UI components within the tab panel.
   */
  private void createComponents() {
    _content = new JPanel();
    _content.setOpaque(false);
    _content.setBorder(new EmptyBorder(TAB_MARGIN, TAB_MARGIN, TAB_MARGIN, TAB_MARGIN));
    add(_content);
    GridBagLayout gl = new GridBagLayout();
    _content.setLayout(gl);

    // be able to draw the line of the bulbs that are dropped targets
    getGraphicalView().getLineCanvas().addLineContentProvider(this);
  }

  /**
   * Hook up the mouse listener to the tab panel and to the marker view component.
   */
  protected void hookListeners() {
    // The same listener is attached to this panel, to the marker view component and to every bulb
    // label. e.getSource() may therefore be any of these.
    _mouseListener = new MouseAdapter() {
      @Override
      public void mouseEntered(MouseEvent e) {
        setHighlightedLabel(e.getSource());

        // only handle when this tab is enabled and visible
        if (isEnabled() && isVisible()) {
          Rectangle bounds = _flworMarkerView.getFlworBracketBoundsForNode(_flworNode);
          // With no bracket bounds, the hover point is cleared instead of set.
          _flworMarkerView.setHoverInfoAtPoint((bounds == null)? null : bounds.getLocation());
          TreePath[] zonePaths = _flworMarkerView.getFlworZonePathsForNode(_flworNode);
          getTargetMapperTreeView().setHoveredZonePaths(zonePaths);
        }
        _flworMarkerView.refresh();
      }

      @Override
      public void mouseExited(MouseEvent e) {
        setHighlightedLabel(e.getSource());
        
        // only handle when this tab is not enabled.
        if (isEnabled())
          return;

        // check whether the mouse is still in area of this tab panel.
        Rectangle rect = getBounds();
        // getBounds() is in parent coordinates and the pointer position is in screen coordinates,
        // so the origin is converted before the test. The plain rectangle is tested, not the shape
        // from contains().
        Point location = rect.getLocation();
        SwingUtilities.convertPointToScreen(location, FlworTabPanel.this.getParent());
        rect.setLocation(location);
        Point mousePt = MouseInfo.getPointerInfo().getLocation();
        // Moving from the panel onto a child label also fires mouseExited. This check keeps the
        // tab open while the pointer is still over it.
        if (rect.contains(mousePt)) // the mouse moves from a label to other labels. abort
          return;

        getTargetMapperTreeView().setHoveredZonePaths(null);
        // The hovered-zone paths are cleared and _flworNode dropped before hiding. setVisible then
        // repaints the line canvas, and getLines returns nothing.
        _flworNode = null;
        _hoverLabel = null;
        setVisible(false);
        _flworMarkerView.setHoverInfoAtPoint(null);
        _flworMarkerView.refresh();
      }

      @Override
      public void mouseClicked(MouseEvent e) {
        INwNode flworNode = _flworMarkerView.getHoveredFlworNode();

        // _hoverLabel is kept only if its node's grandparent is the currently hovered FLWOR node.
        // Otherwise no source paths are selected below.
        if (flworNode  == null) {
          _hoverLabel = null;
        } else if (_hoverLabel != null &&
                   (_hoverLabel.getNode() == null || _hoverLabel.getNode().getParent() == null ||
                    _hoverLabel.getNode().getParent().getParent() != flworNode)) {
          _hoverLabel = null;
        }

        if (!isEnabled())
          _flworMarkerView.handleHoverFlworTabClicked();

        // find the source ports linked to the hovered clause
        // and select their paths in the source tree.
        JTree srcTree = getGraphicalView().getSourceTreeView().getTree();

        if (getGraphicalView().isAutoShowLinkNodes() && _hoverLabel != null) {

          List<TreePath> paths = new ArrayList<>();
          FcMapperModel model = getGraphicalView().getMapperModel();
          if (model instanceof XQueryMapperModel) {
            HashMap<AbstractNwNode,ArrayList<IPort>> map =
              ((XQueryMapperModel)model).getWONodeToSourcePortsMap();
            ArrayList<IPort> ports = map.get(_hoverLabel.getNode());
            if (ports != null) {
              for (IPort port:ports)
                paths.add(port.getPath());
            }
          }

          if (paths.size() > 0) {
          // convert the port paths to source tree paths.
            ArrayList<TreePath> tmpSelectedPaths = new ArrayList<TreePath>();
            for (TreePath path:paths)
              tmpSelectedPaths.add(FcMapperTreeView.getPath((TreeNode)path.getLastPathComponent()));

            // select all those paths, and scroll to the topmost.
            srcTree.setSelectionPaths(tmpSelectedPaths.toArray(new TreePath[tmpSelectedPaths.size()]));
            // paths is non-empty here, and tmpSelectedPaths has the same size, so get(0) is in
            // range. The path with the smallest y is the one scrolled into view.
            TreePath topPath = tmpSelectedPaths.get(0);
            for (TreePath path:tmpSelectedPaths) {
              if (srcTree.getPathBounds(path).y < srcTree.getPathBounds(topPath).y)
                topPath = path;
            }
            srcTree.scrollPathToVisible(topPath);
          }
        }

        if (e.getSource() instanceof TextOverlayIconLabel)
          updateSelectable((TextOverlayIconLabel)e.getSource());

      }
    };

    addMouseListener(_mouseListener);
    _flworMarkerView.getComponent().addMouseListener(_mouseListener);
  }

  private void updateSelectable(TextOverlayIconLabel flwoLabel) {
    INwNode flworNode = _flworMarkerView.getHoveredFlworNode();

    // clicking on a zone tab will cause it to be selected
    // so you can have properties sheet shown in the maximized state
    FcMapperSelectionManager manager = _flworMarkerView.getGraphicalView().getSelectionManager();

    AbstractNwNode node = flwoLabel.getNode();
    FcMapperModel model = getGraphicalView().getMapperModel();
    if (model instanceof XQueryMapperModel) {
      // flworPath stays null when there is no hovered node or it has no path. Otherwise the node's
      // tree type is appended as the last component.
      TreePath flworPath = flworNode == null ? null : flworNode.getPath() == null ? null : flworNode.getPath().pathByAddingChild(flworNode.getTreeType());

      if (flworNode != null && flworNode.getNodeType() == INwNode.NodeType.FLWOR) {
        // WHERE and ORDERBY bulbs create a condition-bulb selection, passing the bulb's index and
        // whether it is a where. The FLWR bulb is selected only when its node is itself a FLWOR
        // node.
        if (flwoLabel.getBulbType() == BulbType.WHERE || flwoLabel.getBulbType() == BulbType.ORDERBY) {
          ISelectionMetadata selectionInfo = SelectionMetadataFactory.getWhereOrderByBulbMetadata(getGraphicalView().getTargetTreeView().getTree(), flworPath, flwoLabel.getIndex(), flwoLabel.getBulbType() == BulbType.WHERE);
          manager.setSelection(SelectableFactory.createConditionBulbSelectable(_flworNode, node, ((XQueryMapperModel)model).getNetworkEditor(), selectionInfo), false);
        } else if (node != null && node.getNodeType() == INwNode.NodeType.FLWOR) {
          ISelectionMetadata selectionInfo = SelectionMetadataFactory.getFLWRIndicatorMetadata(getGraphicalView().getTargetTreeView().getTree(), flworPath, false);
          manager.setSelection(SelectableFactory.createFLWRIndicatorSelectable(_flworNode, ((XQueryMapperModel)model).getNetworkEditor(), selectionInfo), false);
        }
      }
    }
  }

  /**
   * Set the visibility of the instance.
   * 
   */
  @Override
  public void setVisible(boolean flag) {
    super.setVisible(flag);
    // Repainting the line canvas is needed because getLines depends on visibility. Without it,
    // lines to hidden bulbs would remain on screen.
    getGraphicalView().getLineCanvas().repaint();
  }

  /**
   * Overrides the appropriate method within superclass.
   */
  @Override
  public boolean contains(int x, int y) {
    // Extend the mouse target area:
    // extend the area to the left end of the pane above the FLWOR tab
    // such that the hover/click is always triggered when the mouse
    // enters/leaves the marker area.
    if (y < TAB_EXT_HEIGHT)
      return super.contains(x, y);
    else if (y < getHeight())
      return x < TAB_WIDTH;
    else
      return false;
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    paintTab(g);
  }

  /**
   * Paint the tab panel.
   * The tab background is translucent when the tab is enabled.
   * The tab external area (extending to the BulbExtArea) is in a fixed color.
   * Tab margin around the bulbs are made clean and transparent.
   * border line geometry is carefully handled.
   *
   * @param g  the {@code java.awt.Graphics} to paint
   */
  private void paintTab(Graphics g) {
    int tHeight = getHeight();
    int tWidth  = getWidth();
    Graphics2D g2d = (Graphics2D)g;
    Object antialiasingHintValue = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    // The rendering hint and composite are saved, then restored in finally, because the Graphics
    // object is shared with the rest of the paint.
    Composite savedComposite = g2d.getComposite();

    try {
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      // fill the main tab body
      //   rule 1: transparent when enabled (with an alpha pattern light gray color)
      //           very light gray when disabled
      if (isEnabled()) {
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
        g2d.setColor(Color.gray);
      } else
        g2d.setColor(c_veryLightGray);

      // The body is the rounded tab column, 20 wide starting at x = 1, plus a band from x = 21
      // across the remaining width. The band is TAB_EXT_HEIGHT - 2 high.
      g.fillRoundRect(1, 1, TAB_WIDTH - 2, tHeight-2, 4, 4);
      g.fillRect(TAB_WIDTH - 1, 1, tWidth - TAB_WIDTH, TAB_EXT_HEIGHT-2);

      // paint the border lines
      //   rule: top and left lines depend on the enabled state,
      //         right part painted in both cases
      g2d.setComposite(savedComposite);
      g2d.setColor(isEnabled()? Color.lightGray.brighter() : Color.gray.darker() );
      g.drawLine(2,0,tWidth-1,0);                  // top
      g.drawArc(0,0,4,4,90,90);                    // top/left arc
      g.drawLine(0,TAB_MARGIN,0,tHeight-3);        // left
      g.drawArc(0,tHeight-5,4,4,180,90);           // bottom/left arc

      g2d.setColor(Color.gray.darker());
      g.drawLine(/* offset 1 from drawing top*/     tWidth-1, 1, tWidth-1,TAB_EXT_HEIGHT-2);                // right from top to the TabExtArea
      g.drawLine(/* offset 2 past the tab width */  TAB_WIDTH+2, TAB_EXT_HEIGHT-1, tWidth-1,TAB_EXT_HEIGHT-1); // right corner to the FLWOR tab
      g.drawArc(TAB_WIDTH-1,TAB_EXT_HEIGHT-1,4,4,90,90); // bottom inward arc
      g.drawLine(TAB_WIDTH-1,TAB_EXT_HEIGHT+1,TAB_WIDTH-1,getHeight()-3); // left from the lower pattern part
      g.drawArc(TAB_WIDTH-5,tHeight-5,4,4,0,-90);  // bottom/outward arc
      g.drawLine(2,tHeight-1,TAB_WIDTH-3,tHeight-1);       // bottom line
    } finally {
      g2d.setComposite(savedComposite);
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasingHintValue);
    }

  }

  // ----- ILineContentProvider implementation -----
  /** {@inheritDoc} */
  @Override
  public float getAlpha() {
    // Links to the bulbs use the same 0.4 alpha as the enabled tab body.
    return 0.4f;
  }

  /** {@inheritDoc} */
  @Override
  public Color getColor() {
    // An enabled tab draws its links in the normal color; a disabled one uses the hover color.
    return isEnabled()? _normalColor : _hoverColor;
  }

  /** {@inheritDoc} */
  @Override
  public boolean useAntiAliasing() {
    return true;
  }

  /** {@inheritDoc} */
  @Override
  public List<FcLine> getLines() {
    if (!isVisible())
      return Collections.emptyList();

    HashMap<AbstractNwNode,ArrayList<IPort>> map = null;
    FcMapperModel model = getGraphicalView().getMapperModel();
    if (model instanceof XQueryMapperModel) {
      map = ((XQueryMapperModel)model).getWONodeToSourcePortsMap();
    }
    if (map == null) // abort the line drawing if we cannot retrieve the port map
      return Collections.emptyList();

    ArrayList<FcLine> lines = new ArrayList<FcLine>();
    // for each label, produce a line.
    for (Component comp:_content.getComponents()) {
      // Only WHERE and ORDERBY bulbs have entries in the port map. Bulbs with no ports, and ports
      // with no path, produce no line.
      if (comp instanceof TextOverlayIconLabel) { // we are checking all three label,
                                                  // only the where/order by will have the port map value present.
        INwNode node = ((TextOverlayIconLabel)comp).getNode();
        if ((node != null) && (node.getNodeType() == INwNode.NodeType.WHERE ||
                               node.getNodeType() == INwNode.NodeType.ORDERBY)) {
          ArrayList<IPort> ports = map.get(node);
          if (ports == null)
            continue;

          // for each of the port targeting the where or order by clause
          for (IPort port:ports) {
            TreePath path = port.getPath();
            if (path != null) {
              Point pt1 = getGraphicalView().getSourceTreeView().getLinkPoint((TreeNode)path.getLastPathComponent());
              Point pt2 = comp.getLocation();
              FcMapperLineView lview = getGraphicalView().getMapperLineView();
              JComponent lcomp = lview.getComponent();
              // from the tree node to the bulb.
              // only avoid negative coordinates for the source point so clipped lines disappear automatically
              // on the left side of the line view panel.
              FcLine line = new FcLine(Math.min (0, (javax.swing.SwingUtilities.convertPoint(getGraphicalView().getSourceTreeView().getComponent(),
                                                                                             pt1,
                                                                                             getGraphicalView().getMapperLineView().getComponent())).x),
                                       pt1.y,
                                       (javax.swing.SwingUtilities.convertPoint(_content, comp.getLocation(), lcomp)).x,
                                       pt2.y+comp.getHeight()/2+getY());
              Component src = getGraphicalView().getMapperLineView().getComponent();
              Component dest = getGraphicalView().getLineCanvas();
              // Both end points are computed in line-view coordinates and converted to the line
              // canvas, which draws the lines.
              lines.add(new FcLine(javax.swing.SwingUtilities.convertPoint(src,line.getP1(),dest),
                                   javax.swing.SwingUtilities.convertPoint(src,line.getP2(),dest)));
            }
          }
        }
      }
    }
    return lines;
  }

  /**
   * Update the position of the flwor tab.
   */
  public void updatePosition() {
    if (isVisible()) {
      Point loc = getLocation();
      Rectangle bounds = _flworMarkerView.getFlworBracketBoundsForNode(_flworNode);
      int y = loc.y;
      if (bounds != null) {
        // minY is never above 0, so y differs from bounds.y only when the bracket starts above the
        // viewport. Example: bounds.y = -30 and height 20 give minY = min(0, -30+20+2-16) = -24,
        // so y = -24. The tab is pulled down just enough that its bottom stays visible.
        int minY = Math.min(0, bounds.y + bounds.height + 2 - FLWOR_ICON_HEIGHT);
        y = Math.max(minY, bounds.y); // keep the lowest point of the tab visible
      }
      setLocation(loc.x, y);
    }
  }

  /**
   * Update the panel in response to the change of the selected flwor.
   *
   * @param flworNode  the new flwor node
   */
  public void updateFlworTab(AbstractNwNode flworNode) {
    // Labels are removed and the panel hidden first, so each early return below leaves an empty,
    // hidden tab.
    _content.removeAll(); // remove all buttons
    setVisible(false);
    setToolTipText(null);

    if ((flworNode != null) &&
        (flworNode instanceof FlworNode)) {

      _flworNode = (FlworNode)flworNode;

      Rectangle bounds = _flworMarkerView.getFlworBracketBoundsForNode(_flworNode);

      if (bounds == null)
        return;

      _whereNode = _flworNode.getWhereClause();
      _orderbyNode = _flworNode.getOrderByClause();

      // enable the tab only if the flwor node associated with the tab
      // is the current selected flwor.

      boolean isSelected = ((XQueryMapperView)getGraphicalView()).getFlworSelection() == _flworNode;

      // add the action buttons.
      Icon icon = FcUIHelper.getIcon(ICON_PATH_FLWOR);
      TextOverlayIconLabel label = new TextOverlayIconLabel((_flworNode instanceof FlworNode)?ICON_TEXT_FLWOR:ICON_TEXT_ZONE, icon, _flworNode, 0, BulbType.FLWR);
      label.addMouseListener(_mouseListener);
      // The bulb order FLWR, WHERE, ORDERBY gives the component indexes 0, 1 and 2 that
      // selectElement looks up. Every bulb is created with clause index 0.
      _content.add(label, GridBagHelper.newConstraints("0L"));
      // A missing clause gives a grey bulb whose node is null. Its tooltip then invites adding the
      // clause instead of showing source.
      icon = FcUIHelper.getIcon((_whereNode == null)? ICON_PATH_GREY : ICON_PATH_GREEN);
      label = new TextOverlayIconLabel(ICON_TEXT_WHERE, icon, _whereNode, 0, BulbType.WHERE);
      label.addMouseListener(_mouseListener);
      _content.add(label, GridBagHelper.newConstraints("0L"));
      icon = FcUIHelper.getIcon((_orderbyNode == null)?ICON_PATH_GREY:ICON_PATH_GREEN);
      label = new TextOverlayIconLabel(ICON_TEXT_ORDERBY, icon, _orderbyNode, 0, BulbType.ORDERBY);
      label.addMouseListener(_mouseListener);
      _content.add(label, GridBagHelper.newConstraints("0L"));

      setVisible(true);
      setEnabled(isSelected);
      // The panel has a null layout, so _content gets no size unless it is set here.
      _content.setSize(_content.getPreferredSize());
      int y = bounds.y;
      // position the top of the panel at the boundary of the flwor zone,
      // moved up by at most FLWOR_ICON_HEIGHT if the flwor area is too small.
      int minY = Math.min(0, bounds.y + bounds.height + 2 - FLWOR_ICON_HEIGHT);
      y = Math.max(minY, bounds.y); // keep the lowest point of the tab visible
      // The width runs from TAB_MARGIN to one pixel past the bracket's x. Example: bounds.x = 100
      // gives width 99, covering x 2 to 100.
      setBounds(TAB_MARGIN,
                y,
                bounds.x - TAB_MARGIN + 1,
                _content.getPreferredSize().height);

      // The rebuild replaced every label, so the old _hoverLabel is no longer shown. The highlight
      // moves to the new label with the same node and bulb type; if none matches, the old
      // reference stays.
      if (_hoverLabel != null) {
        for (Component comp:_content.getComponents()) {
          if ((comp instanceof TextOverlayIconLabel) && _hoverLabel.getNode() == ((TextOverlayIconLabel)comp).getNode() &&
              _hoverLabel.getBulbType() == ((TextOverlayIconLabel)comp).getBulbType()) {
            setHighlightedLabel(comp);
            return;
          }
        }
      }

    }
  }

  /**
   * Set the label that should be drawn differently.
   *
   * @param label  the label to highlight
   */
  private void setHighlightedLabel(Object label) {

    if (_hoverLabel != null) {
      // This resets to the same 1-pixel empty border the label is created with, so the label's
      // size does not change when the highlight moves.
      _hoverLabel.setBorder(new EmptyBorder(1, 1, 1, 1));
      _hoverLabel = null;
    }

    // A source that is not a bulb, such as the panel or the marker view, only clears the
    // highlight.
    if (label instanceof TextOverlayIconLabel) {
      _hoverLabel = (TextOverlayIconLabel)label;
      _hoverLabel.setBorder(new CurvedLineBorder(_selectColor));
    }
  }

  private TextOverlayIconLabel getDragOverLabel() {
    // use mouse position to determine which button the mouse is over
    for (Component comp:_content.getComponents()) {
      // Only a bulb whose getMousePosition() is non-null, meaning the pointer is over it, is
      // returned.
      if (comp.getMousePosition() != null && comp instanceof TextOverlayIconLabel)
        return (TextOverlayIconLabel)comp;
    }

    return null;

  }

  // ----- IMapperDropTarget implementation -----
  /** {@inheritDoc} */
  @Override
  public boolean canDrop(DataFlavor[] transferFlavors, TransferHandler.TransferSupport support) {
    // Every drop is refused. The bulb under the pointer is still highlighted as feedback, and the
    // reason is stored for getDropRejectReason.
    _dropRejectReason = I18NXQueryUtils.getResource("drop.action.is.not.allowed.here");
    TextOverlayIconLabel label = getDragOverLabel();        
    setHighlightedLabel(label);
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public boolean handleDrop(Object dragSource, TransferHandler.TransferSupport support) { 
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public int getDropAction() { 
    return TransferHandler.LINK;
  }

  /** {@inheritDoc} */
  @Override
  public Icon getDragOverIcon() {

    TextOverlayIconLabel label = getDragOverLabel();
    if (label == null)
      return null;

    INwNode node = label.getNode();
    String iconPath;
    // A grey bulb has no node, so its icon is chosen by overlay text. The FLWR text matches
    // neither branch and leaves iconPath null.
    if (node == null) {
      if (ICON_TEXT_WHERE.equals(label.getOverlayText()))
        iconPath = ICON_PATH_WHERE;
      else if (ICON_TEXT_ORDERBY.equals(label.getOverlayText()))
        iconPath = ICON_PATH_ORDERBY;
      else
        iconPath = null;
    } else
      if (node.getNodeType() == INwNode.NodeType.FOR_LET_CLAUSE)
        iconPath = MapperConstants.IMG_VAR_FOR;
      else if (node.getNodeType() == INwNode.NodeType.WHERE)
        iconPath = ICON_PATH_WHERE;
      else if (node.getNodeType() == INwNode.NodeType.ORDERBY)
        iconPath = ICON_PATH_ORDERBY;
      else
        iconPath = MapperConstants.IMG_VAR_FOR;

    return FcUIHelper.getIcon(iconPath);
  } 

  /** {@inheritDoc} */
  @Override
  public String getDropRejectReason() {
    return _dropRejectReason;
  }

  /**
   * The bulb label supporting overlay text on top of the icon.
   *
   */
  private class TextOverlayIconLabel extends JLabel {
    private static final long serialVersionUID = 0L;

    private static final String KEYWORD_STYLE = "<font style='color: purple; font-weight: bold;'>";
    
    private String _text;             // the overlay text
    private AbstractNwNode _pNode;    // the underlying node
    private int m_index = -1;         // location of where/orderby in the flwor sequence
    private BulbType m_bulbType;      // the type of the bulb indicating the clause this bulb represents

    /**
     * Create an TextOverlayIconLabel instance with the given text, icon and node to be bound to.
     *
     * @param text   the text displayed on the icon
     * @param icon   the icon
     * @param pNode  the node bound to
     * @param index  the index of the clause (if any)
     * @param type    the type of the bulb indicating the clause this bulb represents
     */
    public TextOverlayIconLabel(String text, Icon icon, AbstractNwNode pNode, int index, BulbType type) {
      super(icon);
      setBorder(new EmptyBorder(1, 1, 1, 1));
      setOpaque(false);
      _text = text;
      _pNode = pNode;
      m_index = index;
      m_bulbType = type;

      String htmlSrc = getHtmlSource();
      // With no clause source, the tooltip names the clause to add: "where" for a WHERE bulb,
      // "order by" otherwise.
      String tip = "<html>" + (htmlSrc == null ?
                               I18NXQueryUtils.getFormattedResource("click.to.add.0.clause.in.property.inspector",
                                                     (type == BulbType.WHERE) ? "where" : "order by") :
                                                     htmlSrc);
      setToolTipText(tip);
    }

    /**
     * Get the overlay text of the flwor tab button.
     *
     * @return  a string representing the text overlayed on the button
     */
    public String getOverlayText() { return _text; }

    /**
     * Get the index of the associated clause in the sequence of flwor clauses.
     *
     * @return the index
     */
    public int getIndex() { return m_index; }

    /**
     * Get the underlying node associated with the bulb label.
     *
     * @return the node
     */
    public AbstractNwNode getNode() { return _pNode; }

    /**
     * Get the type of the bulb indicating the clause this bulb represents
     *
     * @return the clause type.
     */
    public BulbType getBulbType() {
      return m_bulbType;
    }

    /**
     * Get the source code of the clause represented by the label.
     *
     * @return a string containing the source code
     */
    protected String getSource() {
      return (_pNode == null)? null : _pNode.getASTWrapperNode().getSourceCode();
    }
    
    /**
     * Get the "highlighted" source code of the clause represented by the label.
     *
     * @return a string containing the highlighted source code
     */
    protected String getHtmlSource() {
      String src = getSource();
      if (src == null)
        return null;
      
      String keyword;
      if (_pNode == null) {
        keyword = null;
      } else if (_pNode.getNodeType().equals(INwNode.NodeType.WHERE)) {
        keyword = "where&nbsp;";
      } else if (_pNode.getNodeType().equals(INwNode.NodeType.ORDERBY)) {
        keyword = "order&nbsp;by&nbsp;";
      } else {
        keyword = null;
      }            

      final int maxSrcLen = 400;
      // Truncation happens before HTML escaping, so the 400 limit counts raw source characters,
      // not entities. A 500-character clause shows its first 400 characters followed by "...".
      if (src.length() > maxSrcLen) {
        // Source text is too long for a tool tip; truncate it.
        src = src.substring(0, maxSrcLen) + "...";
      }
      String htmlSrc = StringEscapeUtils.escapeHtml(src);
      // Spaces become &nbsp; before the keyword highlight runs, and the keyword patterns are
      // written with &nbsp;, so this order must stay. Highlighting first would look for
      // "where&nbsp;" in text that still holds plain spaces and find nothing.
      htmlSrc = htmlSrc.replace("\n", "<br>").replace(" ", "&nbsp;");
      if (keyword != null)
        htmlSrc = htmlSrc.replace(keyword, KEYWORD_STYLE + keyword + "</font>");
      return htmlSrc;
    }
    
    /** {@inheritDoc} */
    @Override
    protected void paintComponent(Graphics g) {
      Graphics2D g2d = (Graphics2D)g;

      Object antialiasingHintValue = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
      Composite savedComposite = g2d.getComposite();
      try {

        // A bulb is drawn translucent when the tab is disabled or has no FlworNode. The overlay
        // text is drawn after the icon with antialiasing on.
        if (!FlworTabPanel.this.isEnabled() || !(_flworNode instanceof FlworNode))
          g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
      
        super.paintComponent(g);
        g.setColor(Color.black);
        g.setFont(g.getFont().deriveFont(Font.ITALIC));
        int fh = g.getFontMetrics().getAscent();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The text is centered horizontally. Its baseline at ascent + (height - ascent) / 2
        // centers the ascent vertically: height 18 and ascent 12 give a baseline of 15.
        g.drawString(_text, (getWidth()-g.getFontMetrics().stringWidth(_text))/2, fh+(getHeight()-fh)/2);
      } finally {
        g2d.setComposite(savedComposite);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasingHintValue);
      }
    }

  }

  /**
   * Get the flwor node associated with the tab panel.
   * 
   * @return  the flwor node
   */
  public AbstractNwNode getFlworNode() {
    return _flworNode;
  }

  /**
   * The enum for what type of clause the bulb represents.
   */
  enum BulbType {
    /**
     * The bulb represents a for or let clause.
     */
    FLWR,
    /**
     * The bulb represents a where clause.
     */
    WHERE,
    /**
     * The bulb represents a order by clause.
     */
    ORDERBY
  }

}
