/*
 * Draws a narrow strip beside the target tree of an XQuery mapping, with a nested left-side
 * bracket for each FLWOR zone, the mapping links as horizontal lines, and drag feedback, and it
 * acts as a drop target for source-tree drags. populateView caches the FLWOR nodes sorted by
 * level, highest first. Painting, hit-testing and drop handling walk that cache and recompute each
 * bracket's bounds from the currently visible tree rows on every call. Mouse moves set the shared
 * hover node and bounds and the tree's hovered zone paths, then drive two FlworTabPanel popups:
 * one follows the hover and the other shows the selected FLWOR. Drops are turned into a link
 * command by briefly selecting the bracket's target path in the tree, and the where/order-by lines
 * are handed to the line canvas through ILineContentProvider.
 */
package oracle.xquery.mapper.core.ui.mapper.views;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.IPort;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.FlworNode;
import oracle.xquery.mapper.core.model.util.IZoneable;
import oracle.xquery.mapper.core.ui.common.mapper.CommonMapperUtils;
import oracle.xquery.mapper.core.ui.common.mapper.FcMapperConstants;
import oracle.xquery.mapper.core.ui.common.mapper.dnd.FcMapperTransferHandler;
import oracle.xquery.mapper.core.ui.common.mapper.dnd.IMapperDropTarget;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperLink;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperModel;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcTreeNode;
import oracle.xquery.mapper.core.ui.common.mapper.model.SelectableFactory;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcAbstractMapperView;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperTreeView;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperTreeViewState;
import oracle.xquery.mapper.core.ui.common.mapper.views.ILineContentProvider;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;
import oracle.xquery.mapper.core.ui.common.util.FcLine;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;
import oracle.xquery.mapper.core.ui.mapper.MapperConstants;
import oracle.xquery.mapper.core.ui.mapper.actions.CreateLinkCommand;
import oracle.xquery.mapper.core.ui.mapper.dnd.XQueryTransferData;
import oracle.xquery.mapper.core.ui.mapper.model.XQueryMapperModel;
import oracle.xquery.mapper.core.ui.mapper.selection.FcMapperSelectionManager;
import oracle.xquery.mapper.core.ui.mapper.selection.ISelectable;
import oracle.xquery.mapper.core.ui.mapper.selection.ISelectionMetadata;
import oracle.xquery.mapper.core.ui.mapper.selection.SelectionMetadataFactory;

/**
 * The bracket panel to show FLWOR structure
 * 
 */
public class FlworMarkerView extends FcAbstractMapperView 
                                    implements IMapperDropTarget, ILineContentProvider {
 
  /** margin inside the two brackets */
  private static final int BRACKET_AREA_MARGIN = 2;
  /** horizontal width of a bracket */
  private static final int BRACKET_WIDTH = 5;
  /** initial horizontal offset for the marker */
  private static final int BRACKET_OFFSET = 24;
  
  /**
   * Target tree view this strip sits beside; the row bounds of its JTree give every bracket its
   * vertical extent.
   */
  private TargetMapperTree _treeView;
  private JTree _tree;
  
  /** show popup elements when flwor zone selected */
  private FlworTabPanel _flworTab;
  /** show popup elements when flwor zone mouse hovered */
  private FlworTabPanel _hoverFlworTab;
  
  /* cached value */
  private Color _hoverColor;
  private Color _selectColor;
  private Color _normalColor;
  /**
   * Rebuilt by populateView and sorted highest FLWOR level first, so painting and
   * setHoverInfoAtPoint meet inner (more indented) brackets before the outer ones that enclose
   * them.
   */
  private ArrayList<AbstractNwNode> _orderedFlwors = new ArrayList<AbstractNwNode>();
  
  /* cached hover data */
  private AbstractNwNode _hoverFlworNode;
  private Rectangle _hoverFlworBounds;
  
  /**
   * Message from the most recent rejecting canDrop, returned by getDropRejectReason; it is only
   * overwritten, never cleared.
   */
  private String _dropRejectReason;
  
  /**
   * Caches the hover and selection colours from the graphical view and registers this view with
   * the line canvas, so the lines from getLines are drawn there.
   */
  public FlworMarkerView(IMapperGraphicalView graphicalView, 
                         TargetMapperTree treeView) { 
    super(graphicalView);
    
    _treeView = treeView;
    _tree = treeView.getTree();
    _hoverColor = getGraphicalView().getColorForHighLightType(FcMapperConstants.LINK_HIGHLIGHT.HOVER);
    _selectColor = getGraphicalView().getColorForHighLightType(FcMapperConstants.LINK_HIGHLIGHT.SELECTED);
    // Unhovered, unselected brackets always use this fixed orange rather than a colour from the
    // graphical view.
    _normalColor = Color.orange;
    
    graphicalView.getLineCanvas().addLineContentProvider(this);
  }
  
  public TargetMapperTree getTargetMapperTreeView() {
    return _treeView;
  }
  
  /**
   * Makes flworNode the hovered FLWOR, marks its zone rows as hovered in the tree, and puts both
   * tabs on the given element. Only the hover tab is refilled with flworNode; the main tab just
   * selects an index within whatever FLWOR it last showed. restoreSelectionStates uses this with
   * index 0, 1 or 2 for the for/let, where and order-by items, or -1.
   */
  public void selectFLWORTabElement(AbstractNwNode flworNode, int index, boolean isWhere) {
    _hoverFlworNode = flworNode;
    _hoverFlworBounds = getFlworBracketBoundsForNode(flworNode);

    getTargetMapperTreeView().setHoveredZonePaths(getFlworZonePathsForNode(flworNode));
    
    _hoverFlworTab.updateFlworTab(flworNode);
    _hoverFlworTab.selectElement(index, isWhere);
    _flworTab.selectElement(index, isWhere);
  }
  
  @Override
  protected JComponent createComponents() { 
      // The panel paints its normal background first and then paintContents. Its preferred size
      // comes from the outer getPreferredSize, so the strip widens with the deepest FLWOR nesting.
      JComponent component = new JPanel() {
          @Override
          protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            paintContents(g);
          }

          @Override
          public Dimension getPreferredSize() {
            return FlworMarkerView.this.getPreferredSize();
          }
      };  

      // With a null layout no layout manager moves the two tab panels; each keeps the bounds it is
      // given.
      component.setLayout(null);
    
      // The hover tab is added first and so gets the lower child index, which Swing paints on top
      // of the main tab where the two overlap.
      _hoverFlworTab = new FlworTabPanel(this);
      component.add(_hoverFlworTab);

      _flworTab = new FlworTabPanel(this);
      component.add(_flworTab);

      return component;
  }
  
  @Override
  protected void initComponents() {
    super.initComponents();

    FcUIHelper.makeTransparent(getComponent(), _treeView.getComponent());
  }
  
  /**
   * Promotes the hover to a selection: the hovered zone rows become the selected zone rows, the
   * hovered node becomes the view's FLWOR selection and is shown in the main tab, and the hover
   * tab is hidden. With no hovered node, the selection and the main tab are both set from null.
   */
  protected void handleHoverFlworTabClicked() {
    //1st update the zone paint
    TreePath[] zonePaths = getTargetMapperTreeView().getHoveredZonePaths();
    getTargetMapperTreeView().setSelectedZonePaths(zonePaths);
    
    //and update the main flwor tab state
    AbstractNwNode flworNode = getHoveredFlworNode();
    ((XQueryMapperView)getGraphicalView()).setFlworSelection(flworNode);
    _flworTab.updateFlworTab(flworNode);
    
    //then hide the hover flwor tab
    _hoverFlworTab.setVisible(false);
  }
      
  /**
   * Clearing the hover first makes the following handleHoverFlworTabClicked pass a null FLWOR to
   * the view and the main tab. Removing the two saved properties stops restoreSelectionStates from
   * reselecting the old FLWOR through its first branch.
   */
  public void hideFlworTabs() {
    setHoverInfoAtPoint(null);

    getTargetMapperTreeView().getViewState().getStateProperties().remove("flwor.tab.item");
    getTargetMapperTreeView().getViewState().getStateProperties().remove("flwor.selected.path");
    
    handleHoverFlworTabClicked(); //use this call to restore action state 
  }
  
  @Override
  protected void hookListeners() { 
    super.hookListeners();
    
    // The tabs register their own listeners here, after the base class has hooked its own.
    _flworTab.hookListeners();
    _hoverFlworTab.hookListeners();
    
    MouseMotionListener zoneAreaListener = new MouseMotionAdapter() {
      @Override
      public void mouseMoved(MouseEvent e) {
        // A pointer inside the first BRACKET_OFFSET (24) pixels is left of every bracket, so the
        // hover is cleared there: x=10 clears it, while x=30 is looked up among the brackets.
        Rectangle bounds = getComponent().getBounds();
        bounds.width = BRACKET_OFFSET; //area left of the brackets
        Point pt = e.getPoint();
        if (bounds.contains(pt)) {
          setHoverInfoAtPoint(null);
          getTargetMapperTreeView().setHoveredZonePaths(null);
        } else {
          setHoverInfoAtPoint(pt);
          
          //set the hover state
          TreePath[] zonePaths = getFlworZonePathsForNode(getHoveredFlworNode());
          getTargetMapperTreeView().setHoveredZonePaths(zonePaths);
        }
        
        // When the pointer is on the FLWOR already shown in the visible main tab, the hover tab is
        // hidden so the same items do not appear twice. Otherwise the hover tab is refilled,
        // possibly with null when nothing is hovered.
        boolean visible = _flworTab.isVisible();

        AbstractNwNode flworNode = getHoveredFlworNode();
       
        //if hover on same flwor with gui items, don't show the hover flwor tab
        if ((flworNode != null) && 
            (flworNode == ((XQueryMapperView)getGraphicalView()).getFlworSelection()) &&
            visible) {
          _hoverFlworTab.setVisible(false);
        } else {
          _hoverFlworTab.updateFlworTab(flworNode);
        }
        
        //repaint for the hovered changes
        refresh();
      }
    };
    
    //selects the FLWOR node when its bracket is clicked
    MouseAdapter zoneBracketClickListener = new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // The same 24-pixel left strip is used for clicks: a click there clears every selection,
        // and a click further right selects the FLWOR whose bracket is under the pointer, if any.
        Rectangle bounds = getComponent().getBounds();
        bounds.width = BRACKET_OFFSET; //area left of the brackets
        Point pt = e.getPoint();
        if (!bounds.contains(pt)) { //on the bracket - select it
          
          //only on target tree nodes
          AbstractNwNode flworNode = getHoveredFlworNode();
          FcMapperModel model = getMapperModel();
          if ((flworNode != null) && (model instanceof XQueryMapperModel)) {
            FcMapperSelectionManager manager = getGraphicalView().getSelectionManager();
            //tree data
            TreePath flworPath = flworNode.getPath() == null ? null :
                    flworNode.getPath().pathByAddingChild(flworNode.getTreeType());
            ISelectionMetadata selectionInfo = SelectionMetadataFactory.getFLWRIndicatorMetadata(
                   getGraphicalView().getTargetTreeView().getTree(), flworPath, 
                   true);
            manager.setSelection(SelectableFactory.createFLWRIndicatorSelectable(
                   flworNode, 
                   ((XQueryMapperModel)model).getNetworkEditor(),
                   selectionInfo), false);
          }
        } else {
          FcMapperSelectionManager manager = getGraphicalView().getSelectionManager();
          manager.removeAllSelections();
          manager.resetSelectionStates();
        }
      }
    };
    
    getComponent().addMouseMotionListener(zoneAreaListener);
    getComponent().addMouseListener(zoneBracketClickListener);
    
    //need listeners to adjust the popup node for scrolling
    getTargetMapperTreeView().getScrollPane().getViewport().addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        _hoverFlworTab.updatePosition();
        _flworTab.updatePosition();
      }
    });

    //panel needs listener to track the flwor tab selected  tab element value
    TreeExpansionListener tel = new TreeExpansionListener() {
      public void treeCollapsed(TreeExpansionEvent event) {
        updateFlworZones();
      }

      public void treeExpanded(TreeExpansionEvent event) {
        updateFlworZones();
      }
      
      // Expanding or collapsing rows moves or resizes the brackets, so the hover is dropped and
      // rebuilt from the selected FLWOR's new bounds. Its top-left corner is used as the probe
      // point, so setHoverInfoAtPoint picks the first cached bracket that covers that corner. The
      // selected zone rows are then recomputed from that hover.
      private void updateFlworZones() {
        //unset the hover flwor pivot state
        setHoverInfoAtPoint(null);
        getTargetMapperTreeView().setHoveredZonePaths(null);
        _hoverFlworTab.setVisible(false);

        INwNode flworNode = ((XQueryMapperView)getGraphicalView()).getFlworSelection();        
        Rectangle bounds = getFlworBracketBoundsForNode(flworNode);
        
        //reset the hover flwor pivot state
        setHoverInfoAtPoint((bounds == null) ? null : bounds.getLocation());
        
        //set the tree zone information
        TreePath[] zonePaths = getFlworZonePathsForNode(getHoveredFlworNode());
        getTargetMapperTreeView().setSelectedZonePaths(zonePaths);
        
        _flworTab.updatePosition();
      }
    };
    _tree.addTreeExpansionListener(tel);
  }
  
  @Override
  protected void paintContents(Graphics g) {
    // The 20% grey wash is drawn with a temporary composite; restoring it in finally keeps the
    // brackets and links drawn after it opaque.
    Graphics2D g2d = (Graphics2D)g;

    //fill in a soft color to prevent visual distract from the tree content
    g2d.setColor(Color.lightGray);
    Composite savedComposite = g2d.getComposite();
    try {
      g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));      
      g.fillRect(0, 0, getComponent().getWidth(), getComponent().getHeight());      
    } finally {
      g2d.setComposite(savedComposite);
    }
        
    // The drawing order sets the layering: brackets first, then links, then palette drag feedback,
    // then tree-drag feedback on top.
    paintFlworBrackets(g);
    
    paintLinks(g);

    paintDragFeedbackPaletteLinks(g);
    
    paintDragFeedbackLink(g);
  }
  
  /**
   * Each nesting level moves the bracket BRACKET_WIDTH pixels right of the 24-pixel offset: level
   * 0 gives x=24 and level 2 gives x=34.
   */
  private int getIndentAt(int level) {
    return BRACKET_OFFSET + level * BRACKET_WIDTH;
  }
  
  private void paintFlworBrackets(Graphics g) {
    FcMapperModel model = getMapperModel();
    if (!(model instanceof XQueryMapperModel))  {
      return; //XQuery support only
    }

    // The s* values hold the selected bracket and the h* values the hovered one; -1 means none was
    // found during the loop.
    int sy2 = -1;
    int sy1 = -1;
    int sx = -1;
    int hy2 = -1;
    int hy1 = -1;
    int hx = -1;
    
    int width = getComponent().getWidth();
    
    g.setColor(_normalColor);
    for (INwNode node : _orderedFlwors) {
      Rectangle bounds = getFlworBracketBoundsForNode(node);
      if (bounds == null) {
        continue;
      }
      int x = bounds.x;
      int y1 = bounds.y;
      int y2 = bounds.y + bounds.height - 1;
      
      boolean isHoveredMarker = (node == getHoveredFlworNode());
      // The hy1 test keeps only the first hovered match in cache order.
      if(isHoveredMarker && (hy1 < 0)) {
        hx = x;
        hy1 = y1;
        hy2 = y2;
      }
      if(((XQueryMapperView) getGraphicalView()).getFlworSelection() == node){
        sx = x;
        sy1 = y1;
        sy2 = y2;
      }
      
      //use the left side brackets only
      g.drawRect(x + 1, y1, width, (y2 - y1));
      g.drawLine(x, y1 + 1, x, y2 - 1);
    }

    //paint selected lines on top of other flwor lines - either clicked or hover
    if(sx >= 0){
        g.setColor(_selectColor);
        g.drawRect(sx + 1, sy1, width, (sy2 - sy1));
        g.drawLine(sx, sy1 + 1, sx, sy2 - 1);
    }
    if(hx >= 0){
        g.setColor(_hoverColor);
        g.drawRect(hx + 1, hy1, width, (hy2 - hy1));
        g.drawLine(hx, hy1 + 1, hx, hy2 - 1);
    }
        
    //paint the zone fill
    Graphics2D g2d = (Graphics2D) g;
    Composite savedComposite = g2d.getComposite();
    Stroke savedStroke = g2d.getStroke();
    try {
      // Zone fills start at x+2 and y1+1, inside the bracket lines. The selected zone gets 20%
      // grey and the hovered zone 10%, and the stroke and composite are restored afterwards.
      g2d.setStroke(FcMapperConstants.STROKE_DOT);
      g.setColor(Color.GRAY);
      if (sx >= 0) {
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));      
        g.fillRect(sx + 2, sy1 + 1, width - sx, sy2 - sy1 - 1);
      }
      if (hx >= 0) {
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f));      
        g.fillRect(hx + 2, hy1 + 1, width - hx, hy2 - hy1 - 1);
      }
    } finally {
      g2d.setStroke(savedStroke);
      g2d.setComposite(savedComposite);
    }
  }
  
  /**
   * Draws every model link as a full-width horizontal line at its target row, while noting whether
   * the selected and hovered links were among them. Only links found in the model are repainted on
   * top.
   */
  private void paintLinks(Graphics g) {
    Graphics2D g2d = (Graphics2D) g;
    Stroke savedStroke = g2d.getStroke();
    try {
      FcMapperModel model = getMapperModel();
      boolean selectedLinkFound = false;
      boolean hoverLinkFound = false;
      FcMapperLink selectedLink = getGraphicalView().getSelectedLink();
      FcMapperLink hoverLink = getGraphicalView().getHoverLink();
      
      for (FcMapperLink link : model.getLinks()) {
        paintLink(g2d, link);
        
        if (link == selectedLink) {
          selectedLinkFound = true;
        }
        if (link == hoverLink) {
          hoverLinkFound = true;
        }
      }
      
      //require to paint both of them again if they're dashed ones
      if (selectedLinkFound) {
        paintLink(g2d, selectedLink); 
      }
      if (hoverLinkFound) {
        paintLink(g2d, hoverLink); 
      }
    } finally {
      g2d.setStroke(savedStroke);
    }
  }
  
  /**
   * Chooses the colour by highlight type, with hover taking precedence over selection. A thick
   * stroke is used only for a selected link that is not also hovered, and the stroke is dashed
   * when the target row is not visible because an ancestor is collapsed. The y value is the target
   * node's point in tree coordinates, shifted by the tree's offset.
   */
  private void paintLink(Graphics2D g2d, FcMapperLink link) {
    if (link == null) return;
    
    TreeNode targetNode = ((FcTreeNode)link.getTarget()).getTreeNode();
    boolean isLinkNodeVisible = _tree.isVisible(FcMapperTreeView.getPath(targetNode));
    FcMapperConstants.LINK_HIGHLIGHT type;
    if (link == getGraphicalView().getHoverLink()) {
      type = FcMapperConstants.LINK_HIGHLIGHT.HOVER;
    } else if (link == getGraphicalView().getSelectedLink()) {
      type = FcMapperConstants.LINK_HIGHLIGHT.SELECTED;
    } else {
      type = FcMapperConstants.LINK_HIGHLIGHT.NORMAL;
    }
    Color color = CommonMapperUtils.getLinkColor(link, type, getGraphicalView());
    g2d.setColor(color);
    
    Stroke stroke;
    if ((link != getGraphicalView().getHoverLink()) && //paint real selected line over the hover line
            (link == getGraphicalView().getSelectedLink())) {
      stroke = isLinkNodeVisible ? FcMapperConstants.STROKE_NORMAL_THICK 
                                 : FcMapperConstants.STROKE_DASH_THICK;
    } else {
      stroke = isLinkNodeVisible ? FcMapperConstants.STROKE_NORMAL 
                                 : FcMapperConstants.STROKE_DASH;
    }
    g2d.setStroke(stroke);
    
    Point pt = getTargetMapperTreeView().getNodePoint(targetNode);
    int y = pt.y + _tree.getY();
    g2d.drawLine(0, y, getComponent().getWidth(), y);
  }

  /** Paint the drag feedback for a palette function object */
  protected void paintDragFeedbackPaletteLinks(Graphics g) {
    // Applies only while a palette function is dragged over the mapper line view. An existing
    // hover link is simply redrawn; otherwise a guide line is drawn at the target-tree row closest
    // to the pointer.
    XQueryTransferData txData =
        ((FcMapperTransferHandler)getDnDHelper().getTransferHandler()).getTransferData();
    if (txData != null && txData.isFunction() && 
        getDnDHelper().getDragOnComponent() == getGraphicalView().getMapperLineView().getComponent()) {
      FcMapperLink hoverLink = getGraphicalView().getHoverLink();
      if (hoverLink != null) {
        paintLink((Graphics2D)g, hoverLink);
      } else {
        Point mousePoint = MouseInfo.getPointerInfo().getLocation();
        
        FcMapperTreeView targetTree = getGraphicalView().getTargetTreeView();
        // The pointer position goes from screen to tree coordinates to find the closest row, and
        // that row's point goes back through screen coordinates into this component's coordinates.
        SwingUtilities.convertPointFromScreen(mousePoint, targetTree.getTree());
        
        TreePath targetPath = targetTree.getTree().
          getClosestPathForLocation(mousePoint.x, mousePoint.y);
        Point targetPoint = new Point(targetTree.getClosestPoint(targetPath));
        SwingUtilities.convertPointToScreen(targetPoint, targetTree.getTree());
        SwingUtilities.convertPointFromScreen(targetPoint, getComponent()); 
        
        g.setColor(getGraphicalView().getColorForHighLightType(FcMapperConstants.LINK_HIGHLIGHT.DRAG));
        g.drawLine(0, targetPoint.y, 
            getComponent().getWidth(), targetPoint.y);
    
      }
    }
  }
  
  /**
   * Draws the line for a tree drag. The drag path's first component is compared with the target
   * tree's root, so isDragSourceTree is true when the drag started in the target tree.
   */
  private void paintDragFeedbackLink(Graphics g) {
    TreePath dragSource = getDnDHelper().getDragSource();
    JComponent dragOnComponent = getDnDHelper().getDragOnComponent();
    if ((dragSource == null) || (dragOnComponent == null)) {
      return;
    }

    g.setColor(getGraphicalView().getColorForHighLightType(FcMapperConstants.LINK_HIGHLIGHT.DRAG));

    // check for valid tree selection
    boolean isDragSourceTree = 
           (_tree.getModel().getRoot() == dragSource.getPathComponent(0));
    
    Point dragPoint = dragOnComponent.getMousePosition();
    // getMousePosition is null when the pointer is not directly over the component.
    if (dragPoint == null) return; //feedback can happen but the component may not be updated
    
    TreePath nearestPath = _tree.getClosestPathForLocation(dragPoint.x, dragPoint.y);
    Rectangle r = _tree.getPathBounds(nearestPath);
    
    int y;
    if (r != null) {
      // The line is aimed at the middle of the nearest row: a row at y=40 with height 20 gives
      // y=50. Without row bounds the raw pointer y is used.
      y = r.y + r.height / 2;
    } else {
      y = dragPoint.y;
    }
    Point convertY = new Point(0, y);
    
    SwingUtilities.convertPointToScreen(convertY, dragOnComponent);
    SwingUtilities.convertPointFromScreen(convertY, getComponent()); 

    y = convertY.y;
    int width = getComponent().getWidth();
    // Over this strip, the line runs from the pointer to the right edge for target-tree drags and
    // to the left edge for source-tree drags. A non-target drag over the target tree, or a
    // target-tree drag over another component, gets a full-width line. A target-tree drag over the
    // target tree itself draws nothing.
    if (dragOnComponent == getComponent()) {
      //paint from the mouse tip to the line
      g.drawLine(dragPoint.x, y, isDragSourceTree ? width : 0, y);
    } else if (!isDragSourceTree && (dragOnComponent == _tree)) {
      //paint full line
      g.drawLine(0, y, width, y);
    } else if (isDragSourceTree && (dragOnComponent != _tree)) {
      g.drawLine(0, y, width, y);
    }
  }
  
  /**
   * The bracket starts at the nearest visible ancestor row of the zone's tree node and ends at the
   * last visible row beneath it. Its x comes from the node's level in the model's FLWOR map, and
   * it is returned in this component's coordinates. Example: level 1, start row y=40, end row
   * y=100 with height 20, tree y=0, gives x=29, y=40 and height 80.
   */
  public Rectangle getFlworBracketBoundsForNode(INwNode node) {
    if (node == null) {
      return null;
    }
    FcMapperModel model = getMapperModel();
    if (!(model instanceof XQueryMapperModel))  {
      return null; //XQuery support only
    }
    assert node.getTreeType() instanceof IZoneable && ((IZoneable)node.getTreeType()).isZone();
    
    // This repeats the assertion as a real check, so a non-zone node still yields null when
    // assertions are disabled.
    if (!(node.getTreeType() instanceof IZoneable) ||
        !((IZoneable)node.getTreeType()).isZone()) {
      return null;
    }
    
    TreePath p1 = getTargetMapperTreeView().findVisibleParentPath(node.getTreeType());
    if (p1 == null) {
      return null;
    }
    TreePath p2 = findEndZonePath(p1);
    
    Rectangle r1 = _tree.getPathBounds(p1);
    Rectangle r2 = _tree.getPathBounds(p2);
    if ((r1 == null) || (r2 == null)) {//tree path is not visible
      return null;
    }
    
    HashMap<AbstractNwNode, Integer> flworNodesMap = ((XQueryMapperModel)model).getFlworNodesMap();
    Integer level = flworNodesMap.get(node); //zero based level
    if (level == null) { 
      return null;
    }

    int x = getIndentAt(level);
    int treeY = _tree.getY();
    int y1 = r1.y + treeY;
    int y2 = r2.y + r2.height - 1 + treeY;
    
    return new Rectangle(x, y1, 
                         getComponent().getWidth() - x, y2 - y1 + 1);
  }
  
  /**
   * Bounds recorded when the hover was last set; they are not recomputed here.
   */
  public Rectangle getHoveredFlworBracketBounds() {
    return _hoverFlworBounds;
  }
  
  public AbstractNwNode getHoveredFlworNode() {
    return _hoverFlworNode;
  }
  
  /**
   * The first cached bracket containing pt wins. Because of the level-descending order, a point
   * inside nested zones resolves to the innermost bracket. A null pt or a miss clears both hover
   * fields.
   */
  void setHoverInfoAtPoint(Point pt) {
    if (pt != null) {
      for (AbstractNwNode node : _orderedFlwors) {
        Rectangle bounds = getFlworBracketBoundsForNode(node);
        if ((bounds != null) && bounds.contains(pt)) {
          _hoverFlworNode = node;
          _hoverFlworBounds = bounds;
          return;
        }
      }
    }
    
    _hoverFlworNode = null;
    _hoverFlworBounds = null;
  }
  
  /**
   * Returns the begin and end rows of the node's visible zone as a two-element array for the
   * tree's zone painting. It returns null for a null node, a non-zone node or an unresolvable
   * start row.
   */
  TreePath[] getFlworZonePathsForNode(INwNode node) {

    if ((node == null) ||
        !(node.getTreeType() instanceof IZoneable) ||
        !((IZoneable)node.getTreeType()).isZone()) { 
      return null;
    }    
    TreePath beginPath = getTargetMapperTreeView().findVisibleParentPath(node.getTreeType());
    if (beginPath == null) {
      return null;
    }
    TreePath endPath = findEndZonePath(beginPath);
    if (endPath == null) {
      endPath = beginPath; //fall back to the begin path
    }
    return new TreePath[]{beginPath, endPath};
  }

  /**
   * Follows the last child downward while it is expanded and has children, giving the last visible
   * row of the subtree. Example: begin expanded with children A and B, B expanded with C and D, D
   * collapsed: the result is D. A leaf or collapsed begin row is returned unchanged.
   */
  private TreePath findEndZonePath(TreePath beginPath) {
    TreeNode node = (TreeNode)beginPath.getLastPathComponent();
    if (node.isLeaf()) {
      return beginPath;
    }
    if (!_tree.isExpanded(beginPath)) {
      return beginPath;
    }
    
    //any item may not expand
    int nChild = node.getChildCount();
    if (nChild <= 0) {
      return beginPath;
    }
    
    while (true) {
      TreeNode lastChildNode = node.getChildAt(nChild - 1);
      TreePath lastChildPath = FcMapperTreeView.getPath(lastChildNode); 
      nChild = lastChildNode.getChildCount();
      if (!lastChildNode.isLeaf() && _tree.isExpanded(lastChildPath) && (nChild > 0)) {
        node = lastChildNode;
        continue;
      }
      return lastChildPath;
    }
  }
  
  /**
   * Recomputes the hover from the current pointer position and returns null when no bracket is
   * under it. The view's getCreateLinkCommand takes no target, so the target is passed by briefly
   * selecting the bracket's path (a FlworNode's return body) in the tree. The finally block
   * restores the saved selection even if building the command throws.
   */
  private CreateLinkCommand getCreateLinkCommand(boolean showZone) {
    setHoverInfoAtPoint(getComponent().getMousePosition());
    TreePath[] zonePaths = getFlworZonePathsForNode(getHoveredFlworNode());
    if (zonePaths == null) {
      return null;
    }
    if (showZone) {
      //change the tree scope indicator
      getTargetMapperTreeView().setHoveredZonePaths(zonePaths);
    }
    
    //protect current selections, not allow to overwrite, except indicator items
    TreePath[] savedSelPaths = getTargetMapperTreeView().getTree().getSelectionPaths();
    
    try {
      
      // if dropping over scope bullet node, set target to flwor return node
      // regardless of where over scope bullet node it was dropped
      TreePath bracketPath;
      if(getHoveredFlworNode() instanceof FlworNode){
        bracketPath = ((FlworNode)getHoveredFlworNode()).getReturnBodyNode().getPath();
      }
      else {
        bracketPath = getHoveredFlworNode().getPath();
      }
      
      //temporary set the target path
      getTargetMapperTreeView().getTree().setSelectionPath(bracketPath);
    
      return ((XQueryMapperView)getGraphicalView()).getCreateLinkCommand();
    } finally {
      //restore the selection states 
      getTargetMapperTreeView().getTree().setSelectionPaths(savedSelPaths);
    }
  }
  
  // IMapperDropTarget
  public boolean canDrop(DataFlavor[] transferFlavors, 
                          TransferHandler.TransferSupport support) {
    // When the pointer is over the main tab, the decision belongs to the tab, and its reason is
    // copied only on rejection.
    if (isOnFlworTab()) {
      boolean canDrop = _flworTab.canDrop(transferFlavors, support);
      if (!canDrop) {
        _dropRejectReason = _flworTab.getDropRejectReason();
      }

      return canDrop;
    }
    
    // The stale hover shading is cleared first; getCreateLinkCommand(true) sets it again when the
    // pointer is over a bracket.
    getTargetMapperTreeView().setHoveredZonePaths(null);

    //allow drops from the source tree only
    if ((getDnDHelper().getDragSource() != null) &&
            (getDnDHelper().getDragSource().getPathComponent(0) == getMapperModel().getSourceRoot())) {
      // This general message is set before the command is built, so it remains the reason when no
      // bracket is under the pointer and the command is null.
      _dropRejectReason = I18NXQueryUtils.getResource("a.source.for.or.let.node.may.be.dropped.in.a.flwor.bracket.to.modify.the.scoping");
      CreateLinkCommand cmd = getCreateLinkCommand(true);
      if (cmd == null) {
        return false;
      }
      boolean canDrop = cmd.canExecute();
      if (!canDrop) {
        _dropRejectReason = cmd.getLastCannotExecuteReason();
      }

      return canDrop;
    }
    _dropRejectReason = I18NXQueryUtils.getResource("only.a.source.node.can.be.dropped.here");
    return false;
  }

  /**
   * Uses the same dispatch as canDrop, but without changing the zone shading, and runs the command
   * through the view's command processor.
   */
  public boolean handleDrop(Object dragSource, TransferHandler.TransferSupport support) {
    
    if (isOnFlworTab()) {
      return _flworTab.handleDrop(dragSource, support);
    }
    
    CreateLinkCommand cmd = getCreateLinkCommand(false);
    if (cmd == null) {
      return false;
    }
    getGraphicalView().getCommandProcessor().execute(cmd);
    return true;
  }
  
  /**
   * Source-tree drags get ACTION_LINK; every other drag gets ACTION_NONE.
   */
  public int getDropAction() {
    TreePath dragSource = getGraphicalView().getDnDHelper().getDragSource();
    if ((dragSource != null) &&
        (dragSource.getPathComponent(0) == getGraphicalView().getMapperModel().getSourceRoot())) {
      return DnDConstants.ACTION_LINK;
    }
    return DnDConstants.ACTION_NONE; 
  }
  
  @Override
  public Icon getDragOverIcon() {

    Icon icon = null;
    TreePath dragSource = getGraphicalView().getDnDHelper().getDragSource();

    if ((dragSource != null)
        && (dragSource.getPathComponent(0) == getGraphicalView()
            .getMapperModel().getSourceRoot())) {
      if (isOnFlworTab()) {
        icon = _flworTab.getDragOverIcon();
      } else {
        //show global FLWOR icon for multliple FLWOR tree
        icon = FcUIHelper.getIcon(MapperConstants.IMG_VAR_FOR);
      }
    }

    // Falls back to the base mapping-mode icon for non-source drags, or when the tab gives no
    // icon.
    return icon == null ? super.getMappingModeIcon() : icon;
  }
  
  public String getDropRejectReason() {
    return _dropRejectReason;
  }
  
  /**
   * True only while the pointer is directly over the main tab panel.
   */
  public boolean isOnFlworTab() {  
    return (_flworTab.getMousePosition() != null);
  }
  
  /**
   * The width fits one level beyond the deepest one plus the margin: a maximum level of 2 gives 24
   * + 3*5 + 2 = 41 pixels.
   */
  private Dimension getPreferredSize() {
    FcMapperModel model = getMapperModel();
    int level = (model instanceof XQueryMapperModel) 
            ? ((XQueryMapperModel)model).getMaxFlworLevel()
            : 0;
    
    int width = getIndentAt(level + 1) + BRACKET_AREA_MARGIN;//base field with flwor area 
    return new Dimension(width, 0);
  }
  
  @Override
  public void populateView() {
    // Both popups are hidden and the component revalidated before the rebuild, since the old FLWOR
    // nodes may no longer exist.
    _flworTab.setVisible(false);
    _hoverFlworTab.setVisible(false);
    getComponent().revalidate();

    super.populateView();
    
    //update the cached flwor nodelist
    _orderedFlwors.clear();
    
    if (!(getMapperModel() instanceof XQueryMapperModel)) {
      return;
    }
    HashMap<AbstractNwNode, Integer> flworNodesMap = ((XQueryMapperModel)getMapperModel()).getFlworNodesMap();
    _orderedFlwors.addAll(flworNodesMap.keySet());

    // Collections.sort is stable. Nodes are ordered by level, highest first; at equal levels FLWOR
    // nodes come before other types, and remaining ties keep the key-set iteration order. A node
    // with no level sorts as Integer.MAX_VALUE, which is first.
    Collections.sort(_orderedFlwors, new Comparator<INwNode>() {
      public int compare(INwNode node1, INwNode node2) {
        Integer level1 = flworNodesMap.get(node1);
        Integer level2 = flworNodesMap.get(node2);
        int l1 = (level1 == null) ? Integer.MAX_VALUE : level1;
        int l2 = (level2 == null) ? Integer.MAX_VALUE : level2;
        if (l2 != l1) {
          return l2 - l1; //descending level order
        }
        if (node1.getNodeType() != node2.getNodeType()) { //FLWOR nodes go first on the same level
          if (node1.getNodeType() == INwNode.NodeType.FLWOR) {
            return -1;
          } else if (node2.getNodeType() == INwNode.NodeType.FLWOR) {
            return 1;
          }
        }
        return 0; //keep the insertion order
      }
    });
  }

  /**
   * Handles only where/order-by bulb metadata and scope-tree metadata. The stored path string is
   * turned into a target-tree path, and a FLWOR map key whose tree node equals the path's last
   * component is returned. A FlworNode match is returned at once; otherwise the last match in
   * key-set order is returned.
   */
  private AbstractNwNode getFlworNodeOfSelection(ISelectionMetadata selection) {
    if (!(selection instanceof SelectionMetadataFactory.WhereOrderByBulbMetadata) &&
        !(selection instanceof SelectionMetadataFactory.ScopeTreeMetadata)) {
      return null;
    }
    
    String targetPath;
    
    if (selection instanceof SelectionMetadataFactory.WhereOrderByBulbMetadata) {
      targetPath = ((SelectionMetadataFactory.WhereOrderByBulbMetadata)selection).getTargetPath();
    } else {
      targetPath = ((SelectionMetadataFactory.ScopeTreeMetadata)selection).getTargetPath();
    }
    
    if (targetPath == null) {
      return null;
    }
    
    TreePath path = FcMapperTreeViewState.convertStringToPath
      (getGraphicalView().getTargetTreeView().getTree(), targetPath, false);
    if (path == null) return null;
    
    FcMapperModel model = getGraphicalView().getMapperModel();
    AbstractNwNode flworNode = null;
    
    if (model instanceof XQueryMapperModel) {
      HashMap<AbstractNwNode, Integer> flworNodesMap = 
              ((XQueryMapperModel)model).getFlworNodesMap();
      for (AbstractNwNode node : flworNodesMap.keySet()) {
        if (node.getTreeType().equals(path.getLastPathComponent())) {
          // prefer the FlworNode when several nodes share the same tree type
          flworNode = node;
          if (flworNode instanceof FlworNode) return flworNode;
        }
      }
    }
    
    return flworNode;
  }
  
  /**
   * Same matching as getFlworNodeOfSelection, but starting from a tree path that is already
   * resolved.
   */
  private AbstractNwNode getFlworNodeOfPath(TreePath path) {
    if (path == null) return null;
    
    FcMapperModel model = getGraphicalView().getMapperModel();
    AbstractNwNode flworNode = null;
    
    if (model instanceof XQueryMapperModel) {
      HashMap<AbstractNwNode, Integer> flworNodesMap = 
              ((XQueryMapperModel)model).getFlworNodesMap();
      for (AbstractNwNode node : flworNodesMap.keySet()) {
        if (node.getTreeType().equals(path.getLastPathComponent())) {
          // prefer the FlworNode when several nodes share the same tree type
          flworNode = node;
          if (flworNode instanceof FlworNode) return flworNode;
        }
      }
    }
    
    return flworNode;
  }
  
  
  /**
   * Does nothing while the main tab is visible. Otherwise it reselects from the saved path
   * property first, then from the first CONDITION selection if it carries bulb metadata, then from
   * the first FLWR selection with scope-tree metadata.
   */
  public void restoreSelectionStates() {
    if (_flworTab.isVisible()) {
      return;
    }

    Properties props = _treeView.getViewState().getStateProperties();

    AbstractNwNode node = getFlworNodeOfPath(
    FcMapperTreeViewState.convertStringToPath(_tree, 
        props.getProperty("flwor.selected.path"), true));
    if (node != null) {
      String tabItem = props.getProperty("flwor.tab.item");
      tabItem = (tabItem == null) ? "" : tabItem;

      // Maps the saved tab item to an element index: fl gives 0, where gives 1, order-by gives 2,
      // and a missing or unknown item gives -1.
      int index = -1;
      if (tabItem.equals("flwor.tab.item.where")) {
        index = 1;
      }
      if (tabItem.equals("flwor.tab.item.fl")) {
        index = 0;
      }
      if (tabItem.equals("flwor.tab.item.orderby")) {
        index = 2;
      }
      boolean isWhere = tabItem.equals("flwor.tab.item.where");

      selectFLWORTabElement(node, index, isWhere);
    } else {
      // A CONDITION selection without bulb metadata, or without a matching FLWOR, falls through to
      // the FLWR check below.
      List<ISelectionMetadata> condSelections = getGraphicalView().
              getSelectionManager().getSelectionStateOfType(ISelectable.Type.CONDITION);
    
      if (condSelections != null && !condSelections.isEmpty()) {
        ISelectionMetadata selection = condSelections.get(0);
        AbstractNwNode flworNode = getFlworNodeOfSelection(selection);

        if (flworNode != null &&
            (selection instanceof SelectionMetadataFactory.WhereOrderByBulbMetadata)) {
          SelectionMetadataFactory.WhereOrderByBulbMetadata conditionMetadata = 
            (SelectionMetadataFactory.WhereOrderByBulbMetadata)selection;

          selectFLWORTabElement(flworNode, conditionMetadata.getIndex(), 
                  conditionMetadata.isWhere());        
          return;
        }
      }
    
      List<ISelectionMetadata> flworSelections = getGraphicalView().
              getSelectionManager().getSelectionStateOfType(ISelectable.Type.FLWR);
      if (flworSelections != null && !flworSelections.isEmpty()) {
        ISelectionMetadata selection = flworSelections.get(0);
        AbstractNwNode flworNode = getFlworNodeOfSelection(selection);
      
      if (flworNode != null && (selection instanceof SelectionMetadataFactory.ScopeTreeMetadata)) {
          SelectionMetadataFactory.ScopeTreeMetadata flworScopeMetadata = 
            (SelectionMetadataFactory.ScopeTreeMetadata)selection; 
          selectFLWORTabElement(flworNode, flworScopeMetadata.getIndex(), false);        
        }
      }
    }
  }
  
  //--------------------------------------------------------------------------
  //ILineContentProvider implementation
  //
  public List<FcLine> getLines() {
    // Builds source-to-target lines for the source ports of WHERE and ORDER BY nodes. Each line
    // ends at the row of its link's destination port in the target tree and is converted from
    // line-view to line-canvas coordinates. A non-XQuery model yields an empty list.
    List<FcLine> lines = new ArrayList<FcLine>();
    if (!(getMapperModel() instanceof XQueryMapperModel))  {
      return lines;
    }
    
    XQueryMapperModel mapperModel = (XQueryMapperModel)getMapperModel();
    
    Component lineView = getGraphicalView().getMapperLineView().getComponent();
    FcMapperTreeView sourceTreeView = getGraphicalView().getSourceTreeView();
    FcMapperTreeView targetTreeView = getGraphicalView().getTargetTreeView();
    Component lineCanvas = getGraphicalView().getLineCanvas();

      HashMap<AbstractNwNode, ArrayList<IPort>> map =
          mapperModel.getWONodeToSourcePortsMap();
    
      for (INwNode node : map.keySet()) {
        // Nodes without a parent are skipped because the tab filter below compares parents.
        if (node == null || node.getParent() == null) continue;
        // Don't show lines for the flwor whose popup elements are visible
        INwNode parent = node.getParent();
        if (((_hoverFlworTab.isVisible())&& (parent == _hoverFlworTab.getFlworNode())) ||       
                    ((_flworTab.isVisible())&& (parent == _flworTab.getFlworNode()))) continue;
        // Allow lines for only Where and Order by clauses
        if ((node.getNodeType() != INwNode.NodeType.WHERE) && 
                (node.getNodeType() != INwNode.NodeType.ORDERBY)) continue;
        
        ArrayList<IPort> ports = map.get(node);
        if (ports == null) continue;
        
        for (IPort port : ports) {
          TreePath path = port.getPath();
          if (path != null) {
            Point pt1 = sourceTreeView.getLinkPoint((TreeNode)path.getLastPathComponent());
            //start at or left of the line view edge
            int x1 = Math.min(0, SwingUtilities.convertPoint
                (sourceTreeView.getComponent(), pt1, lineView).x);
            int x2 = lineView.getX() + lineView.getWidth();
            
            // The end y comes from the target-tree row of the port's link destination.
            int y = targetTreeView.getLinkPoint(port.getLink().getDestinationPort().getPath()).y;
            FcLine line = new FcLine(x1, pt1.y, x2, y);
            lines.add(new FcLine(
                SwingUtilities.convertPoint(lineView, line.getP1(), lineCanvas), 
                SwingUtilities.convertPoint(lineView, line.getP2(), lineCanvas)));
          }
        }
      }
    return lines;
  }
  
  /**
   * The line canvas draws these lines in a darkened green at 40% alpha with anti-aliasing.
   */
  public Color getColor() {
    return Color.GREEN.darker();
  }

  public float getAlpha() {
    return 0.4f;
  }
  
  public boolean useAntiAliasing() {
    return true;
  }
}
