package oracle.xquery.mapper.core.ui.common.mapper.views;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.SystemColor;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.mapper.network.INetwork;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.impl.XQFunctionNetwork;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.IExpressionSnippetProvider;
import oracle.xquery.mapper.core.mapper.type.impl.XQTreeTypeNode;
import oracle.xquery.mapper.core.ui.common.mapper.CommonMapperUtils;
import oracle.xquery.mapper.core.ui.common.mapper.FcMapperConstants;
import oracle.xquery.mapper.core.ui.common.mapper.PreparedLine;
import oracle.xquery.mapper.core.ui.common.mapper.dnd.FcMapperTransferHandler;
import oracle.xquery.mapper.core.ui.common.mapper.dnd.IMapperDropTarget;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcAbstractNode;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperLink;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperModel;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcTreeNode;
import oracle.xquery.mapper.core.ui.common.mapper.model.SelectableFactory;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;
import oracle.xquery.mapper.core.ui.mapper.dnd.XQueryTransferData;
import oracle.xquery.mapper.core.ui.mapper.model.XQueryMapperModel;
import oracle.xquery.mapper.core.ui.mapper.selection.FcMapperSelectionManager;
import oracle.xquery.mapper.core.ui.mapper.selection.ISelectable;
import oracle.xquery.mapper.core.ui.mapper.selection.ISelectionMetadata;
import oracle.xquery.mapper.core.ui.mapper.selection.SelectionMetadataFactory;
import oracle.xquery.mapper.core.ui.mapper.views.TargetMapperTree;

/**
 * This class provides the base MapperTreeView implementation. It is responsible for
 * accepting/rejecting drops, creating and painting links between nodes.
 */

public class FcMapperTreeView
  extends FcAbstractMapperView
  implements IMapperDropTarget {

  /**
   * The representation class is FcMapperTreeView, and canDrop accepts exactly this flavor.
   */
  public static final DataFlavor MAPPER_TREE_DATA_FLAVOR =
    new DataFlavor(FcMapperTreeView.class, "MapperTreeDataFlavor");
  
  private int _type;
  private JScrollPane _scrollPane;
  private boolean _isExpandCollapseEvent;
  
  /**
   * @return allowed transfer data flavors
   */
  public static DataFlavor[] getAllowedTransferDataFlavors() {
    return new DataFlavor[]{MAPPER_TREE_DATA_FLAVOR};
  }

  /**
   * -1 means no row is hovered, which is also the value getRowForLocation returns when the point
   * misses every row.
   */
  private int _hoverRow = -1;
  protected String _dropRejectReason;

  /**
   * Constructor.
   * 
   * @param graphicalView  the parent graphical view of this MapperTreeView
   * @param type           MapperTree type: Source or Target
   */
  public FcMapperTreeView(IMapperGraphicalView graphicalView, int type) {
    super(graphicalView);
    // Only 1 makes this a source view (see isSourceType); any other value gives a target view.
    _type = type;
  }

  /**
   * Creates the gui components of this mapper tree view.
   */
  @Override
  protected JComponent createComponents() {
    JTree tree = new JTree() {
      @Override
      protected void paintComponent(Graphics g) {
        // Links and drag feedback are painted over the finished tree.
        super.paintComponent(g);
        paintContents(g);
      }
    };

    // use old swing drop mode
    tree.setDropMode(DropMode.ON);
    
    return tree;
  }

  @Override
  protected void initComponents() {
    super.initComponents();
    
    JTree tree = getTree();

    tree.setDragEnabled(true);

    final String key_Tree_LineTypeDashed = "Tree.lineTypeDashed";
    // Only with the Oracle LookAndFeel: install a basic tree UI while dashed tree lines are switched on
    if("oracle.bali.ewt.olaf2.OracleLookAndFeel".equals(UIManager.getLookAndFeel().getClass().getName())){
      // The dashed-lines default is switched on only while the BasicTreeUI is built. Restoring it
      // in finally keeps other trees from seeing the change. If the old value was null,
      // UIDefaults.put removes the key again.
      final Object oldValue = UIManager.getLookAndFeelDefaults().get(key_Tree_LineTypeDashed);
      try{
        UIManager.getLookAndFeelDefaults().put(key_Tree_LineTypeDashed, true);
        BasicTreeUI treeUI = new BasicTreeUI();
        tree.setUI(treeUI);
      }finally{
        UIManager.getLookAndFeelDefaults().put(key_Tree_LineTypeDashed, oldValue);
      }
    }
 
    tree.setRootVisible(true);
    tree.setShowsRootHandles(true);
  }

  @Override
  protected void hookListeners() {
    super.hookListeners();

    // register mouse listener
    MouseListener listener = new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);
      }

      @Override
      public void mousePressed(MouseEvent e) {
        getTree().requestFocus();
        
        // Return if this is an expand/collapse event
        if (_isExpandCollapseEvent) {
          // Every expansion or collapse sets this flag, including those from the expand and
          // collapse actions or the keyboard. The next press is then swallowed once, changing no
          // selection or link. mouseMoved clears the flag, so a press only stays swallowed if the
          // mouse did not move first.
          _isExpandCollapseEvent = false; 
          return;
        }
        
        Point pt = e.getPoint();
        int row = getTree().getRowForLocation(pt.x, pt.y);
        if (row!=-1) {
          getTree().setSelectionRow(row);

          FcMapperSelectionManager manager = getGraphicalView().getSelectionManager();
          if (isSourceType()) {
            // On the source tree, pressing a row drops every selection held by the manager. Only
            // the target tree feeds selections into it.
            manager.removeAllSelections();
            manager.resetSelectionStates();
          }
        }

        // hide FLWOR tabs and reset related fields
        TargetMapperTree targetTree = (TargetMapperTree) getGraphicalView().getTargetTreeView();
        // The target view must be a TargetMapperTree, or this cast throws.
        targetTree.setSelectedZonePaths(null);
        targetTree.setHoveredZonePaths(null);
        targetTree.getFlworMarkerView().hideFlworTabs();
        
        // A press away from every link passes null here, which clears the selected link.
        getGraphicalView().setSelectedLink(getLinkNearPoint(pt));
        getGraphicalView().setHoverLink(null);
        getGraphicalView().refresh();
      }

      @Override
      public void mouseExited(MouseEvent e) {
        _hoverRow = -1;
      }
    };

    MouseMotionListener moveListener = new MouseMotionAdapter() {
      // while hovering over the tree, highlight the link under the hover
      // point if there is one
      @Override
      public void mouseMoved(MouseEvent e) {
        _isExpandCollapseEvent = false;
        
        Point pt = e.getPoint();
        getGraphicalView().setHoverLink(getLinkNearPoint(pt));
        getGraphicalView().refresh();

        // Paint the box around the row we are hovering over
        _hoverRow = getTree().getRowForLocation(pt.x, pt.y);

      }

    };

    getTree().addMouseListener(listener);
    getTree().addMouseMotionListener(moveListener);
    
    // Set the _isExpandCollapseEvent to true anytime the user clicks the + or -
    TreeExpansionListener expandListener = new TreeExpansionListener() {
      public void treeExpanded(TreeExpansionEvent event) {
        _isExpandCollapseEvent = true;
        
      }
      public void treeCollapsed(TreeExpansionEvent event) {
        _isExpandCollapseEvent = true;
      }
    };
    getTree().addTreeExpansionListener(expandListener);
    
    // Set up listener for the selection lost
    DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) getTree().getCellRenderer();
    final Color focusTextSelectionColor = renderer.getTextSelectionColor();
    final Color focusTextBackgroundSelectionColor = renderer.getBackgroundSelectionColor();
    // This is the same colour as the focused one, so only the background changes when focus moves.
    final Color nonFocusTextSelectionColor = renderer.getTextSelectionColor();
    final Color nonFocusTextBackgroundSelectionColor = SystemColor.textInactiveText;
    
    FocusListener focusListener = new FocusListener() {
      // Whenever focus is gained, set the text selection colors to the focused
      // state
      public void focusGained(FocusEvent e) {
        DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) getTree().getCellRenderer();
        renderer.setTextSelectionColor(focusTextSelectionColor);
        renderer.setBackgroundSelectionColor(focusTextBackgroundSelectionColor);
      }
      // Whenever focus is lost, set the text selection colors to the non-focused
      // state
      public void focusLost(FocusEvent e) {
        DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) getTree().getCellRenderer();
        renderer.setTextSelectionColor(nonFocusTextSelectionColor);
        renderer.setBackgroundSelectionColor(nonFocusTextBackgroundSelectionColor);
      }
    };
    
      // Handle input from right Return tree into selection model (only)
      TreeSelectionListener treeSelectionListener = new TreeSelectionListener() {
        // e.getPaths() holds removed as well as added paths. Only added paths whose network node
        // yields a non-null expression become selections. If none qualify, every selection is
        // removed, so deselecting clears the manager too.
        public void valueChanged(TreeSelectionEvent e) {
          FcMapperSelectionManager manager = getGraphicalView().getSelectionManager(); 
          // Process the right return tree
          if (!isSourceType()) {

            TreePath [] paths = e.getPaths();
            INwNode returnNode = getGraphicalView().getMapperModel().getReturnNode();
          
          // paths and the return node should not be null
          if (paths != null && returnNode != null) {
            
            FcMapperModel model = getGraphicalView().getMapperModel();
            
            boolean nodeSelected = false;

            // Add the selected paths to the selection model
            for (TreePath path : paths) {
              INetwork nw = ((XQueryMapperModel)model).getNetwork();
              XQFunctionNetwork xqNw = (XQFunctionNetwork)nw;
              AbstractNwNode node = xqNw.findNodeForTreePath(path);
              if (node != null && e.isAddedPath(path) && 
                  node instanceof IExpressionSnippetProvider && 
                  ((IExpressionSnippetProvider)node).getExpression() != null &&
                  model instanceof XQueryMapperModel) {

                ISelectionMetadata selectionMetadata = SelectionMetadataFactory.getReturnTreeNodeMetadata(
                    getTree(), path);
                ISelectable selectable =  SelectableFactory.createReturnTreeNodeSelectable(node, path, 
                    ((XQueryMapperModel)model).getNetworkEditor(), selectionMetadata);
                manager.setSelection(selectable, false);
                nodeSelected = true;

              }
            }

            if (!nodeSelected) {
              manager.removeAllSelections();
            }
          }
      }
          // If we're processing the left return tree, then remove all selections,
          // since we only keep selection state for the return tree
          else {
            manager.removeAllSelections();
          }
        }
      };
      getTree().addTreeSelectionListener(treeSelectionListener);
      
      // Set colors in renderer for text seletion based on focus
      getTree().addFocusListener(focusListener);
      // The listener only reacts to later focus changes, so the unfocused colours are set now as
      // the starting state.
      renderer.setTextSelectionColor(nonFocusTextSelectionColor);
      renderer.setBackgroundSelectionColor(nonFocusTextBackgroundSelectionColor);
  }

  /**
   * @return the hover row for this MapperTreeView
   */
  public int getHoverRow() {
    return _hoverRow;
  }

  // A link will be returned if the point is 3 pixels or less from a link.
  private FcMapperLink getLinkNearPoint(Point pt) {
    FcMapperModel model = getMapperModel();
    if (model==null) return null;

    boolean isSrcType = isSourceType();

    int count = getTree().getRowCount();
    for (int n=0;n<count;n++) {
      TreePath path = getTree().getPathForRow(n);
      TreeNode node = (TreeNode) path.getLastPathComponent();
      if (hasMapping(node)) {
        Rectangle rect = getTree().getRowBounds(n);
        // Example: row bounds x=40, width=60, y=100, height=20 give y=110. On the source tree the
        // line runs from x=100 to the tree width; on the target tree it runs from x=40 to 0.
        int y = rect.y + rect.height/2;
        int x = isSrcType ? rect.x+rect.width : rect.x;
        int x2 = isSrcType ? getTree().getWidth() : 0;

        Line2D line = new Line2D.Float(x, y, x2, y);

        // Any point within 3 pixels of the segment counts as a hit. The first matching row from
        // the top wins.
        if (line.ptSegDist(pt)<=3) {
          FcMapperLink link = getMappingLink(node);
          return link!=null ? link : getFirstDescendantLink(node);
        }
      }
    }
    return null;
  }

  /**
   * Paints all content for this MapperTreeView: links and drag feedback.
   * 
   * @param g
   *           graphics object for painting
   */
  @Override
  protected void paintContents(Graphics g) {
    paintLinks(g);

    // drag feedback is painted over the links
    paintDragFeedbackLink(g);

    paintDragFeedbackPaletteLinks(g);
  }

  /**
   * Paints the links of this FcMapperTreeView
   * 
   * @param g
   *           the graphics object to paint on
   */
  protected void paintLinks(Graphics g) {
    Graphics2D g2d = (Graphics2D) g;
    Color oldColor = g.getColor();
    Stroke savedStroke = g2d.getStroke();

    try {
	    ArrayList<PreparedLine> hoverLinks = new ArrayList<>();
	    ArrayList<PreparedLine> selectedLinks = new ArrayList<>();
	    FcMapperLink selectedLink = getGraphicalView().getSelectedLink();
	    FcMapperLink hoverLink = getGraphicalView().getHoverLink();
	    boolean isSrcType = isSourceType();

	    int count = getTree().getRowCount();
	    for (int n=0;n<count;n++) {
	    	Rectangle rect = getTree().getRowBounds(n);
	    	if(_hoverRow==n){
	    		((Graphics2D)g).setStroke(FcMapperConstants.STROKE_NORMAL);
	    		g.setColor(Color.blue);
	    		// Width and height minus one keep the box inside the row bounds.
	    		g.drawRect(rect.x, rect.y, rect.width-1, rect.height-1);
	    		
	    	}
	    	
	      TreePath path = getTree().getPathForRow(n);
	      TreeNode node = (TreeNode) path.getLastPathComponent();
	      if (hasMapping(node)) {
	        FcMapperLink link = getMappingLink(node);

	        int y = rect.y + rect.height/2;
	        // On a left-to-right target tree the line starts JTREE_ITEM_LEFT_OFFSET left of the
	        // row; with right-to-left orientation it starts at the row's edge.
	        int x = isSrcType ? rect.x+rect.width : rect.x - (getTree()
	          .getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT ?
	          0 : FcUIHelper.JTREE_ITEM_LEFT_OFFSET);
	        int x2 = isSrcType ? getTree().getWidth() : 0;

	        // Hover beats selection. A collapsed row is highlighted when the link lies on any
	        // hidden descendant.
	        if (hoverLink!=null &&
	            (link==hoverLink ||
	             (!getTree().isExpanded(path) && descendantLinksContain(node,hoverLink)))
	           ) {
	          Color color = CommonMapperUtils.getLinkColor(link,
	            FcMapperConstants.LINK_HIGHLIGHT.HOVER, getGraphicalView());
	          // A null link means the row stands for mappings on collapsed descendants, drawn
	          // dashed.
	          Stroke stroke =
	            (link!=null ? FcMapperConstants.STROKE_NORMAL : FcMapperConstants.STROKE_DASH);
	          hoverLinks.add(new PreparedLine(x, y, x2, y, color, stroke));
	        }
	        else if (selectedLink!=null &&
	                 (link==selectedLink ||
	                  (!getTree().isExpanded(path) &&
	                   descendantLinksContain(node,selectedLink)))) {
	          Color color = CommonMapperUtils.getLinkColor(link,
	            FcMapperConstants.LINK_HIGHLIGHT.SELECTED, getGraphicalView());
	          Stroke stroke =
	            (link!=null ?
	             FcMapperConstants.STROKE_NORMAL_THICK :
	             FcMapperConstants.STROKE_DASH_THICK);
	          selectedLinks.add(new PreparedLine(x, y, x2, y, color, stroke));
	        }
	        else {
	          Color color = CommonMapperUtils.getLinkColor(link,
	            FcMapperConstants.LINK_HIGHLIGHT.NORMAL, getGraphicalView());
	          Stroke stroke =
	            (link!=null ? FcMapperConstants.STROKE_NORMAL : FcMapperConstants.STROKE_DASH);
	          ((Graphics2D)g).setStroke(stroke);
	          // Normal lines are drawn at once; highlighted ones are collected and drawn
	          // afterwards, so they end up on top.
	          g.setColor(color);
	          g.drawLine(x, y, x2, y);
	        }
	      }
	    }
	    
	  // selected and hovered links are painted on top of the normal ones
	  for(PreparedLine link : selectedLinks){
		  link.paintLine(g);
	  }
	  // Hover lines are drawn last, so they win where they overlap selected ones.
	  for(PreparedLine link : hoverLinks){
	        	link.paintLine(g);
		  
      }
    } finally {
      // The Graphics object is shared with the tree's own painting, so stroke and colour are
      // restored even if painting throws.
      g2d.setStroke(savedStroke);
      g.setColor(oldColor);
    }
  }

  /**
   * Paints the palette links while dragging
   * 
   * @param g
   *           the graphics object to paint on
   */
  protected void paintDragFeedbackPaletteLinks(Graphics g) {
    XQueryTransferData txData =
      ((FcMapperTransferHandler) getDnDHelper().getTransferHandler()).getTransferData();

    if (txData != null && !isSourceType() && txData.isFunction()) {
      FcMapperLink hoverLink = getGraphicalView().getHoverLink();
      if (hoverLink != null) {
        g.setColor(getGraphicalView().
          getColorForHighLightType(FcMapperConstants.LINK_HIGHLIGHT.HOVER));
      }
      else {
        g.setColor(getGraphicalView().
          getColorForHighLightType(FcMapperConstants.LINK_HIGHLIGHT.DRAG));
      }

      // The screen position of the pointer is converted into the target tree's coordinates.
      Point mousePoint = java.awt.MouseInfo.getPointerInfo().getLocation();

      FcMapperTreeView targetTree = getGraphicalView().getTargetTreeView();
      SwingUtilities.convertPointFromScreen(mousePoint, targetTree.getComponent());

      TreePath targetPath =
        targetTree.getTree().getClosestPathForLocation(mousePoint.x, mousePoint.y);

      if (hoverLink == null) {
        // This hover row is set during painting, after paintLinks has run, so the box shows on the
        // next repaint.
        _hoverRow = getTree().getRowForPath(targetPath);
        Point targetPoint = new Point(targetTree.getClosestPoint(targetPath));
        // The line is drawn only while the pointer is left of the target row's connection point.
        if (mousePoint.x<targetPoint.x) {
          g.drawLine(mousePoint.x, targetPoint.y, targetPoint.x, targetPoint.y);
        }
      }
    }
  }

  /**
   * Paints the drag feedback link while dragging
   * 
   * @param g
   *           the graphics object to paint on
   */
  protected void paintDragFeedbackLink(Graphics g) {
    TreePath dragSource = getDnDHelper().getDragSource();
    JComponent dragOnComponent = getDnDHelper().getDragOnComponent();

    if (dragSource==null || dragOnComponent==null) return;

    g.setColor(getGraphicalView().getColorForHighLightType(FcMapperConstants.LINK_HIGHLIGHT.DRAG));

    // Identity check on the root tells whether the drag started in this tree or in the other one.
    boolean isDragSourceTree = getTree().getModel().getRoot()==dragSource.getPathComponent(0);
    boolean isSrcType = isSourceType();

    int y;
    int x1;
    int x2;

    if (isDragSourceTree) {
      Rectangle rect = getTree().getPathBounds(dragSource);
      y = rect.y+rect.height/2;
      if (dragOnComponent==getTree()) {
        // getMousePosition is null when the pointer is not over the component; nothing is drawn
        // then.
        Point dragPoint = dragOnComponent.getMousePosition();
        if (dragPoint==null) return;
        int dragX = dragPoint.x;
        boolean onLeftOfNode = dragX<=rect.x;
        x1 = onLeftOfNode ? rect.x : rect.x+rect.width;
        // The free end is clamped between the row edge and the tree edge on that side. Example:
        // row x=50, width=80, tree width 200. A drag at x=-10 gives x2=0; a drag at x=300 gives
        // x2=200.
        x2 = (onLeftOfNode) ?
          Math.min(rect.x,Math.max(dragX,0)) : 
          Math.max(rect.x+rect.width,Math.min(dragX,getTree().getWidth()));

      } else {
        // Outside this tree, the screen x of the pointer only decides on which side the line runs
        // to the tree edge.
        int mouseScrnX = MouseInfo.getPointerInfo().getLocation().x;
        int compScrnX = getTree().getLocationOnScreen().x;
        boolean onLeftOfNode = mouseScrnX<=compScrnX;
        x1 = onLeftOfNode ? rect.x : rect.x+rect.width;
        x2 = onLeftOfNode ? 0 : getTree().getWidth();
      }
    } else {
      // On the drop-side tree, feedback is drawn only while the pointer is over this tree. The
      // line runs from the outer edge to the nearest row.
      if (dragOnComponent != getTree())  return;
      x1 = isSrcType ? getTree().getWidth() : 0;
      Point dragPoint = dragOnComponent.getMousePosition();
      if (dragPoint==null) return;
      TreePath nearestPath =
        getTree().getClosestPathForLocation(dragPoint.x, dragPoint.y);
      Rectangle rect = getTree().getPathBounds(nearestPath);
      if (rect!=null) {
        y = rect.y + rect.height/2;
        x2 = isSrcType ? rect.x+rect.width : rect.x;
      }
      else {
        y = dragPoint.y;
        x2 = dragPoint.x;
      }
    }
    g.drawLine(x1, y, x2, y);
  }

  /**
   * Determines if this MapperTreeView is of the source type
   * 
   * @return true/false whether this MapperTreeView is of the source type
   */
  public boolean isSourceType() {
    return (_type==1);
  }

  /**
   * Gets the ScrollPane component of this FcMapperTreeView.
   * 
   * @return the JComponent that is added this FcMapperTreeView.
   */
  public JScrollPane getScrollPane() {
    // Created once and reused, so getContainer and getLinkPoint always refer to the same viewport.
    if (_scrollPane==null) {
      _scrollPane = new JScrollPane(getTree());
      _scrollPane.setBorder(null);
      _scrollPane.setComponentOrientation(isSourceType() ?
        ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
    }
    return _scrollPane;
  }

  /**
   * @return the component that must be added to the parent (which is the scrollpane in this case)
   */
  @Override
  public JComponent getContainer(){
    return getScrollPane();
  }

  /**
   * get the actually displayed tree path considering collapsed nodes 
   * 
   * @param path
   *          the tree path (possibly collapsed) to be resolved
   */
  public TreePath getActualDisplayedPath(TreePath path){
  	TreeModel treeModel = getTree().getModel();
    Object root = treeModel.getRoot();
    Object[] pathElements = path.getPath();
    // The first element is kept as given. Each later one must be a child of the previously
    // resolved node in the model, or the walk stops. Example: [A, B, X] with X not a child of B
    // returns [A, B]. Returned nodes after the first come from the model's getChild.
    TreePath actual = new TreePath(pathElements[0]);
    
    if(path.getPathCount()> 1 ){
    		int i=1;
    		do{
    			final int index = treeModel.getIndexOfChild(root, pathElements[i]);
    			if(index<0){// current node is not a child of the displayed parent
    				return actual;
    			}
    			root = treeModel.getChild(root, index);
    			actual = actual.pathByAddingChild(root);
    			i++;
    		}while(i<pathElements.length);
    	return actual;
    } else
    	return path;
    	
  }

  /**
   * Populates the TreeView
   */
  @Override
  public void populateView() {
    // Get the source or target root node.
    FcMapperModel model = getMapperModel();
    TreeNode root = model == null ? null : (isSourceType() ?
      model.getSourceRoot() :
      model.getTargetRoot());

    JTree tree = getTree();

    // If no nodes are selected, first install a temporary model with
    // one single selected item.
    if (tree.getSelectionPath() == null) {
      // This selected temporary root exists so that the setModel call below always clears a
      // selection and fires a selection event, even when nothing was selected before. The
      // selection listener then reacts to the change of model.
      DefaultMutableTreeNode tempRoot = new DefaultMutableTreeNode("Temp");
      DefaultTreeModel tempModel = new DefaultTreeModel(tempRoot);
      tree.setModel(tempModel);

      tree.setSelectionPath(new TreePath(tempRoot));
    }
    // With asksAllowsChildren false, a node counts as a leaf by its own isLeaf answer. A null
    // mapper model leaves the tree with no model at all.
    tree.setModel(model==null ? null : new DefaultTreeModel(root, false));
  }

  // return link or, if both source and target, prefer highlight -
  // hover first, then selected - then input - then output - then null
  private FcMapperLink getMappingLink(TreeNode node) {
    // Type 1 finds a link where the node is the source and type 2 one where it is the target. When
    // both exist, the hovered link is preferred, then the selected one, then the source-side one.
    FcMapperLink link1 = getLinkOfNode(node, 1);
    FcMapperLink link2 = getLinkOfNode(node, 2);
    if (link1!=null && link2!=null) {
      if (link1==getGraphicalView().getHoverLink()) return link1;
      if (link2==getGraphicalView().getHoverLink()) return link2;
      if (link1==getGraphicalView().getSelectedLink()) return link1;
      if (link2==getGraphicalView().getSelectedLink()) return link2;
      return link1;
    }
    return link1!=null ? link1 : link2;
  }

  private boolean hasMapping(TreeNode node) {
    boolean hasDirectMapping = getMappingLink(node)!=null;
    // A leaf, or a node with its own link, reports only its direct link. An expanded node without
    // one reports nothing, because its visible children draw their own lines. A collapsed node
    // stands in for any mapping below it.
    return (node.isLeaf() || hasDirectMapping) ? hasDirectMapping :
      getTree().isExpanded(getPath(node)) ? false : hasMappingOnDescendant(node);
  }

  private boolean hasMappingOnDescendant(TreeNode node) {
    Enumeration<?> e = node.children();
    while (e.hasMoreElements()) {
      TreeNode child = (TreeNode)e.nextElement();
      if (hasMapping(child)) return true;
    }
    return false;
  }

  private boolean descendantLinksContain (TreeNode node, FcMapperLink link) {
    Enumeration<?> e = node.children();
    while (e.hasMoreElements()) {
      TreeNode child = (TreeNode)e.nextElement();
      if (getMappingLink(child)==link) return true;
      if (descendantLinksContain(child,link)) return true;
    }
    return false;
  }

  /**
   * Depth-first in child order; the first child or grandchild with a link wins.
   */
  private FcMapperLink getFirstDescendantLink(TreeNode node) {
    Enumeration<?> e = node.children();
    while (e.hasMoreElements()) {
      TreeNode child = (TreeNode)e.nextElement();
      FcMapperLink link = getMappingLink(child);
      link = link!=null ? link : getFirstDescendantLink(child);
      if (link!=null) return link;
    }
    return null;
  }

  /**
   * Find the parent path that's visible. If the tree node is not visible, then
   * this function will walk up the tree towards the root until it finds a
   * visible parent path.
   */
  public TreePath findVisibleParentPath(TreeNode node) {
    TreePath path = getPath(node);
    while (path!=null && !getTree().isVisible(path)) {
      path = path.getParentPath();
    }
    return path;
  }

  /**
   * Gets the point for a given tree node.
   * 
   * @param node
   *          the tree node to get the point for.
   * @return the point for a given tree node.
   */
  public Point getNodePoint(TreeNode node) {
    TreePath path = findVisibleParentPath(node);
    return path!=null ? getClosestPoint(path) : new Point(20, 20);
  }

  /**
   * Gets the closet point to a given tree path.
   * 
   * @param path
   *          the tree path to get the closet point to.
   * @return the closet point to a given tree path.
   */
  public Point getClosestPoint(TreePath path) {
    if (path != null) {
      while (path != null && !(getTree().isVisible(path) && getTree().getPathBounds(path) != null)) {
        // getParentPath() of a top level node is null
        path = path.getParentPath();
      }
      Rectangle rect = getTree().getPathBounds(path);
      if (rect != null) {
        // Source links leave from the right edge of a row, target links from its left edge.
        int x = isSourceType() ? rect.x + rect.width : rect.x;
        int y = rect.y + rect.height / 2;
        return new Point(x, y);
      } else {
        // (20, 20) is used when no ancestor of the path is visible with bounds; getNodePoint uses
        // the same fallback.
        return new Point(20, 20);
      }
    } else {
      // If no path, then return a link connection point for the top of the tree.
      Rectangle rect = getTree().getBounds();
      // A null path gives the top-left of the tree bounds as the connection point.
      int x = 0;
      int y = rect.y;
      return new Point(x, y);
    }
  }

  /**
   * Gets the Point where the link for a given tree node should start/end.
   * 
   * @param node
   *          the tree node to get the point for.
   * @return the Point where the link for a given tree node should start/end.
   */
  public Point getLinkPoint(TreeNode node) {
    Point pt = getNodePoint(node);
    int y = pt.y;
    // Only the vertical scroll offset is removed. Example: a node at y=310 with the view scrolled
    // to y=200 gives y=110; x stays in tree coordinates.
    y-=getScrollPane().getViewport().getViewPosition().y;
    return new Point(pt.x, y);
  }

  /**
   * Gets the Point where the link for a given tree node should start/end.
   * 
   * @param path
   *          the tree path to the node to get the point for.
   * @return the Point where the link for a given tree node should start/end.
   */
  public Point getLinkPoint(TreePath path) {
    Point pt = getClosestPoint(path);
    int y = pt.y;
    y-=getScrollPane().getViewport().getViewPosition().y;
    return new Point(pt.x, y);
  }

  /**
   * return the link for the given object of the tree.
   *
   * @param    obj
   *    Object to find link from
   * @param    type
   *    1 if the object is the source of the link and 2 otherwise
   * @return    FcMapperLink
   *    FcMapperLink for the given Object
   */
  public FcMapperLink getLinkOfNode(Object obj, int type) {
    if (obj==null) return null;

    // return link for the given object
    FcMapperLink hoverLink = getGraphicalView().getHoverLink();
    FcMapperLink selectedLink = getGraphicalView().getSelectedLink();

    FcAbstractNode linkNode; // the link's source or target
    // Hover and selected links are checked before the model's list. A node with several links
    // therefore reports the highlighted one, and the rows painted for it match the highlight.
    if (hoverLink!=null) {
      linkNode = type==1 ? hoverLink.getSource() : hoverLink.getTarget();
      if (obj.equals(linkNode)
          ||
          ((linkNode instanceof FcTreeNode) &&
           obj.equals(((FcTreeNode)linkNode).getTreeNode())
          )) {
        return hoverLink;
      }
    }
    if (selectedLink!=null) {
      linkNode = type==1 ? selectedLink.getSource() : selectedLink.getTarget();
      if (obj.equals(linkNode)
          ||
          ((linkNode instanceof FcTreeNode) &&
            obj.equals(((FcTreeNode)linkNode).getTreeNode())
          )) {
        return selectedLink;
      }
    }

    for (FcMapperLink link : getGraphicalView().getMapperModel().getLinks()) {
      linkNode = type==1 ? link.getSource() : link.getTarget();
      if (obj.equals(linkNode)
          ||
          ((linkNode instanceof FcTreeNode) &&
           obj.equals(((FcTreeNode)linkNode).getTreeNode())
          )) {
        return link;
      }
    }

    return null;
  }

  /**
   * Determines if this component can accept a drop of the given flavors.
   * 
   * @param transferFlavors
   *          the flavors of the dragged data
   * @param support
   *          the transfer support of the drop
   * @return true/false indicating rejection or acceptance
   */
  public boolean canDrop(DataFlavor[] transferFlavors, TransferHandler.TransferSupport support) {
    // Only support-free flavor matching decides. A rejection leaves any earlier reject reason in
    // place.
    for (DataFlavor flavor : transferFlavors) {
      if (MAPPER_TREE_DATA_FLAVOR.equals(flavor)) {
        _dropRejectReason = null;
        return true;
      }
    }
    return false;
  }

  /**
   * Handles a drop by linking the dragged node with the node closest to the drop point.
   * 
   * @param dragSource
   *          the tree path of the dragged node
   * @param support
   *          the transfer support of the drop
   * @return true/false indicating the success of the drop
   */
  public boolean handleDrop(Object dragSource, TransferHandler.TransferSupport support) {
    // dragSource must be a TreePath, or the cast throws.
    TreePath path = (TreePath) dragSource;
    TreeNode drag = (TreeNode) path.getLastPathComponent();

    Point dropPoint = support.getDropLocation().getDropPoint();
    TreePath dropPath =
      getTree().getClosestPathForLocation(dropPoint.x, dropPoint.y);
    TreeNode drop = (TreeNode) dropPath.getLastPathComponent();
    // The dragged node and the drop node swap roles by tree side: on the source tree the drop node
    // is the source. The new link becomes the selected link, and the method always reports
    // success.
    TreeNode src = isSourceType() ? drop : drag;
    TreeNode target = isSourceType() ? drag : drop;

    getGraphicalView().
      setSelectedLink(getMapperModel().addLink(new FcTreeNode(src), new FcTreeNode(target)));

    return true;
  }

  /**
   * Gets the drop action to be used for this drop target.
   * 
   * @return one of the the drop actions defined in TransferHandler
   */
  public int getDropAction() {
    return getMappingModeDropAction();
  }

  /**
   * Returns the Icon used on drag over.
   * 
   * @return Icon image to be used while dragging.
   */
  public Icon getDragOverIcon() {
    return getMappingModeIcon();
  }

  /**
   * Returns the reject message for the drag action.
   * 
   * @return String reason for rejecting the drop, or null if none is necessary
   */
  public String getDropRejectReason() {
    return _dropRejectReason;
  }

  public IMapperViewState getViewState(){
    if(_viewState == null){
      _viewState = new FcMapperTreeViewState(this);
    }

    return _viewState;
  }

  // Local utility methods

  /**
   * Gets the TreePath to a given tree node.
   * 
   * @param node
   *          tree node.
   * @return TreePath to a given tree node.
   */
  public static TreePath getPath(TreeNode node) {
    return new TreePath(getPathToRoot(node, 0));
  }

  /**
   * Gets the TreeNode in path to root for a given tree node.
   * 
   * @param aNode
   *          tree node
   * @param depth
   *          starting depth.
   * @return TreePath to a given tree node.
   */
  private static TreeNode[] getPathToRoot(TreeNode aNode, int depth) {
    TreeNode[] retNodes;
    /* Check for null, in case someone passed in a null node, or
       they passed in an element belonging to a different tree. */
    if (aNode == null) {
      if (depth == 0) {
        // A null node yields null here, and new TreePath(null) in getPath then throws
        // IllegalArgumentException.
        return null;
      }
      else {
        retNodes = new TreeNode[depth];
      }
    }
    else {
      depth++;
      retNodes = getPathToRoot(aNode.getParent(), depth);
      // Depth counts nodes from the bottom, and the array is sized once the root's parent is
      // reached. Example: root R, child C, grandchild G gives an array of 3 with R at 0, C at 1
      // and G at 2.
      retNodes[retNodes.length - depth] = aNode;
    }
    return retNodes;
  }
  
  public JTree getTree() {
    return (JTree) getComponent();
  }

  /**
   * Expand All.
   */

  public static class ExpandTreeAction extends AbstractAction {

    private static final long serialVersionUID = 0L;

    /**
     * The tree that we are working with.
     */
    private JTree mTree;

    /**
     * The TreePath to start the expansion from.
     * If null, entire tree is expanded.
     */
    private TreePath mExpandPath;

    /**
     * 
     * @param tree : The tree that we are working with.
     * @param expandPath: the tree path to expand.
     */
    public ExpandTreeAction(JTree tree, TreePath expandPath) {
      putValue(Action.NAME, I18NXQueryUtils.getResource("expand.tree"));
      mTree = tree;
      mExpandPath = expandPath;
    }

    public void actionPerformed(ActionEvent event) {
      if (mExpandPath == null) {
        // User wants the entire tree expanded
        Object root = mTree.getModel().getRoot();
        // The resolved root path is stored in the field, so later runs reuse it even after the
        // tree gets a new model.
        mExpandPath = new TreePath(root);
      }
      expandRecursive(mExpandPath);
    }


    private void expandRecursive(TreePath tPath) {
      // The node is expanded before the recursion check, so a recursive node opens one level, but
      // its children are not walked.
      mTree.expandPath(tPath);
      TreeModel tModel = mTree.getModel();
      Object parent = tPath.getLastPathComponent();
      // Don't keep expanding recursive nodes
      if (parent instanceof XQTreeTypeNode) {
        XQTreeTypeNode typeTreeNode = (XQTreeTypeNode)parent;
        if (typeTreeNode.isRecursiveNode()) {
          return;
        }
      }
      for (int index = 0; index < tModel.getChildCount(parent); index++) {
        Object child = tModel.getChild(parent, index);
        TreePath childPath = tPath.pathByAddingChild(child);
        expandRecursive(childPath);
      }
    }
  }

  /**
   * Collapse All.
   */

  public static class CollapseTreeAction extends AbstractAction {

    private static final long serialVersionUID = 0L;

    /**
     * The tree that we are working with.
     */
    private JTree mTree;

    /**
     * The TreePath to start the collapse from.
     * If null, entire tree is collapsed.
     */
    private TreePath mCollapsePath;

    /**
     * @param tree : The tree that we are working with.
     * @param collapsePath: the tree path to collapse.
     */
    public CollapseTreeAction(JTree tree, TreePath collapsePath) {
      putValue(Action.NAME, I18NXQueryUtils.getResource("collapse.tree"));
      mTree = tree;
      mCollapsePath = collapsePath;
    }

    public void actionPerformed(ActionEvent event) {
      if (mCollapsePath == null) {
        // User wants the entire tree collapsed
        Object root = mTree.getModel().getRoot();
        mCollapsePath = new TreePath(root);
      }
      collapseRecursive(mCollapsePath);
    }


    private void collapseRecursive(TreePath tPath) {
      TreeModel tModel = mTree.getModel();
      Object parent = tPath.getLastPathComponent();
      // Don't descend into recursive nodes
      if (parent instanceof XQTreeTypeNode) {
        // This return comes before this node's own collapsePath, so a recursive node keeps its
        // current expansion state.
        XQTreeTypeNode typeTreeNode = (XQTreeTypeNode)parent;
        if (typeTreeNode.isRecursiveNode()) {
          return;
        }
      }
      for (int index = 0; index < tModel.getChildCount(parent); index++) {
        Object child = tModel.getChild(parent, index);
        TreePath childPath = tPath.pathByAddingChild(child);
        // Children are collapsed before their parent, so the whole subtree closes, not only its
        // top. The root itself stays expanded.
        collapseRecursive(childPath);
      }

      if (tPath.getParentPath() != null) { // don't collapse the root node
        mTree.collapsePath(tPath);
      }
    }
  }
}
