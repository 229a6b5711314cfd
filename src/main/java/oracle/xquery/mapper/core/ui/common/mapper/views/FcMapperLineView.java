package oracle.xquery.mapper.core.ui.common.mapper.views;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.mapper.network.ILink;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.IPort;
import oracle.xquery.mapper.core.mapper.network.impl.TransformationContainerPort;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.ITransformingNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ReferringNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.ui.common.FcTransformationsTreeContainer;
import oracle.xquery.mapper.core.ui.common.FcUICommonConstants;
import oracle.xquery.mapper.core.ui.common.mapper.CommonMapperUtils;
import oracle.xquery.mapper.core.ui.common.mapper.FcMapperConstants;
import oracle.xquery.mapper.core.ui.common.mapper.PreparedLine;
import oracle.xquery.mapper.core.ui.common.mapper.dnd.FcMapperTransferHandler;
import oracle.xquery.mapper.core.ui.common.mapper.dnd.IMapperDropTarget;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcAbstractNode;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperLink;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperModel;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcTransformationsContainerNode;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcTreeNode;
import oracle.xquery.mapper.core.ui.common.mapper.model.SelectableFactory;
import oracle.xquery.mapper.core.ui.common.util.FcCurveUtil;
import oracle.xquery.mapper.core.ui.common.util.FcLine;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;
import oracle.xquery.mapper.core.ui.mapper.dnd.XQueryTransferData;
import oracle.xquery.mapper.core.ui.mapper.model.XQueryMapperModel;
import oracle.xquery.mapper.core.ui.mapper.model.functionstree.FunctionsContainerModel;
import oracle.xquery.mapper.core.ui.mapper.selection.FcMapperSelectionManager;
import oracle.xquery.mapper.core.ui.mapper.selection.ISelectable;
import oracle.xquery.mapper.core.ui.mapper.selection.ISelectionMetadata;
import oracle.xquery.mapper.core.ui.mapper.selection.SelectionMetadataFactory;
import oracle.xquery.mapper.core.ui.mapper.views.TargetMapperTree;

public class FcMapperLineView
    extends FcAbstractMapperView
    implements IMapperDropTarget {
  /**
   * Bit flags for setShowLinkTypes. They can be combined with OR, as in SHOW_ALL_LINKS.
   */
  public static final int SHOW_REGULAR_LINKS = 1;
  public static final int SHOW_SRC_SELF_LINKS = 2;
  public static final int SHOW_TARGET_SELF_LINKS = 4;
  public static final int SHOW_ALL_LINKS =
    SHOW_REGULAR_LINKS |
    SHOW_SRC_SELF_LINKS |
    SHOW_TARGET_SELF_LINKS;

  private static final int H_OFFSET = 10;
  private static final int TX_OFFSET = 30;


  /**
   * Per-link fan-out index, per-link line, and the number of links on each line. All are rebuilt
   * by refreshLinkIds.
   */
  private HashMap<FcMapperLink, Integer> _linkIdMap =
    new HashMap<FcMapperLink, Integer>();
  private HashMap<FcMapperLink, FcLine> _linkLineMap =
    new HashMap<FcMapperLink, FcLine>();
  private HashMap<FcLine, Integer> _linkCountMap =
    new HashMap<FcLine, Integer>();

  private int _showLinkTypesFlag;

  private int _gridSize = 10;

  private IMappingFunctionIconRegistry _fcnIconRegistry;
  protected String _dropRejectReason;
  private MouseListener _funcCompMouseListener;

  public FcMapperLineView(IMapperGraphicalView graphicalView) {
    super(graphicalView);
  }

  public JComponent createComponents() {
    _container = new JPanel() {
        @Override
        protected void paintComponent(Graphics g) {
          super.paintComponent(g);
          paintContents(g);
        }

        // Links are painted after the child containers so the lines appear on top of them. The
        // grid is painted in paintComponent, beneath everything.
        @Override
        protected void paintChildren(Graphics g) {
          super.paintChildren(g);
          paintLinks(g);
          paintDragFeedbackLink(g);
        }
    };
    // A null layout lets addTransformationContainers set each container's position itself.
    _container.setLayout(null);
    _container.addComponentListener( new ComponentListener() {

      public void componentResized(ComponentEvent e) {
        // Container placement depends on the view width, so a resize rebuilds all containers.
        populateView();        
        _container.validate();
        _container.repaint();
      }

      public void componentMoved(ComponentEvent e) {
      }

      public void componentShown(ComponentEvent e) {
      }

      public void componentHidden(ComponentEvent e) {
      }
    }  );

    return _container;
  }

  protected void initComponents() {
    super.initComponents();
    setShowLinkTypes(SHOW_ALL_LINKS);
    // Listen to the target tree scroller:
    final FcMapperTreeView targetTree = getGraphicalView().getTargetTreeView();
    // The target tree's stored view state is applied before its viewport is listened to, so the
    // first layout uses the restored scroll position.
    targetTree.getViewState().applyStatesToView();
    final JViewport targetTreeViewport =
      getGraphicalView().getTargetTreeView().getScrollPane().getViewport();

    // Scrolling the target tree moves the return ports, so containers are laid out again to stay
    // level with them.
    targetTreeViewport.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          // re-paint UI
          populateView();
          _container.validate();
          _container.repaint();
        }
      });

    // The default registry returns the same icon for every function name and arity.
    _fcnIconRegistry = new IMappingFunctionIconRegistry() {
        public Icon getIcon(QName functionName, int arity) {
          return FcUIHelper.getIcon(FcUICommonConstants.IMAGE_PATH+"fn.png");
        }
    };
  }

  /**
   * Set the link types to show or hide on the mapper
   * @param linkTypes LINK_TYPES
   */
  public void setShowLinkTypes(int linkTypes) {
    _showLinkTypesFlag = linkTypes;
  }

  public int getGridSize() {
    return _gridSize;
  }

  public void populateView() {
    _container.removeAll();
    addTransformationContainers(_container);
  }

  /**
   * Size of grid (in pixels).
   * @param gridSize
   */
  public void setGridSize(int gridSize) {
    _gridSize = gridSize;
  }

  public IMappingFunctionIconRegistry getMappingFunctionIconRegistry() {
    return _fcnIconRegistry;
  }

  /**
   * Set mapping function icon registry.
   * @param fcnIconRegistry
   */
  public void setMappingFunctionIconRegistry(IMappingFunctionIconRegistry fcnIconRegistry) {
    _fcnIconRegistry = fcnIconRegistry;
  }

  public void hookListeners() {
    super.hookListeners();
    MouseListener listener =
      new MouseAdapter() {

        // A click on a link selects it and builds selection metadata by link style. Mapping links
        // carry the variable name of the first reference on a ReferringNode target, or ""
        // otherwise. A link into a container argument carries the function signature and argument
        // index. A link out of a container carries the signature.
        public void mousePressed(MouseEvent e) {
          // give presentation keyboard focus when clicked in background
          getComponent().requestFocus();
          Point pt = e.getPoint();
          FcMapperLink link = getLinkNearPoint(pt);
          if (link != null) {
            getGraphicalView().setSelectedLink(link);
            getGraphicalView().setHoverLink(null);
            getGraphicalView().refresh();
            Object data = link.getData();
            if (data instanceof ILink) {
              FcMapperModel mapperModel = getMapperModel();
              if((mapperModel instanceof XQueryMapperModel)){
                ILink ilink = (ILink)data;
                if (ilink.getStyle() == ILink.Style.MAPPING) {
                  String varName = "";
                  INwNode dstNode = ilink.getDestinationPort().getNode();
                  if (dstNode instanceof ReferringNode) {
                    // get(0) requires the ReferringNode to have at least one reference.
                    varName = 
                        ((ReferringNode)dstNode).getReferences().get(0).getVarName().getLocalPart();  
                  }

                  //make selection
                  ISelectionMetadata selectionInfo =
                    SelectionMetadataFactory.getMappingLinkMetadata(getGraphicalView().getSourceTreeView().getTree(), ilink.getSourcePort().getPath(),
                                                                    getGraphicalView().getTargetTreeView().getTree(), ilink.getDestinationPort().getPath(), varName );
                  ISelectable selectable =
                    SelectableFactory.createLinkSelectable((ILink)data,((XQueryMapperModel)mapperModel).getNetworkEditor(), selectionInfo);
                  getGraphicalView().getSelectionManager().setSelection(selectable, isAppendMode(e));
                } else if ( ilink.getStyle() == ILink.Style.TRANSFORM_SUBJECT) {
                  if (ilink.getDestinationPort() instanceof TransformationContainerPort) {
                    AbstractFunctionCall.ArgumentNode argNode =
                      (AbstractFunctionCall.ArgumentNode)ilink.getDestinationPort().getNode();
                    AbstractFunctionCall fnCall = (AbstractFunctionCall)argNode.getParent();
                    ISelectionMetadata selectionInfo =
                      SelectionMetadataFactory.getSourceToTxLinkMetadata(getGraphicalView().getSourceTreeView().getTree(), ilink.getSourcePort().getPath(),
                                                                         getGraphicalView().getTargetTreeView().getTree(), ilink.getDestinationPort().getPath(),
                                                                         fnCall.getFormattedFunctionSignature(), argNode.getArgumentIndex()
                                                                         );
                    ISelectable selectable =
                      SelectableFactory.createLinkSelectable(ilink,
                                                             ((XQueryMapperModel)mapperModel).getNetworkEditor(),
                                                             selectionInfo);
                    getGraphicalView().getSelectionManager().setSelection(selectable, isAppendMode(e));
                  } else { 
                      // all tx->target links must be selectable per design
                      // get target path -- just add parameter to mapper link
                      if (ilink.getSourcePort() instanceof TransformationContainerPort) {
                        AbstractFunctionCall fnCall = (AbstractFunctionCall)ilink.getSourcePort().getNode();
                        ISelectionMetadata selectionInfo =
                          SelectionMetadataFactory.getTxToTargetLinkMetadat(getGraphicalView().getTargetTreeView().getTree(), ilink.getDestinationPort().getPath(),
                                                                            fnCall.getFormattedFunctionSignature());
                        ISelectable selectable =
                          SelectableFactory.createLinkSelectable(ilink,
                                                                  ((XQueryMapperModel)mapperModel).getNetworkEditor(), selectionInfo);
                        getGraphicalView().getSelectionManager().setSelection(selectable, isAppendMode(e));
                      }
                  }
                }
              }
            }
          } else {
            getGraphicalView().setSelectedLink(null);
            getGraphicalView().refresh();
            getGraphicalView().getSelectionManager().removeAllSelections();
            getGraphicalView().getSelectionManager().resetSelectionStates();
          }
          // de-select flwors on target tree
          TargetMapperTree targetTree =
            ((TargetMapperTree)getGraphicalView().getTargetTreeView());
          targetTree.setSelectedZonePaths(null);
          targetTree.setHoveredZonePaths(null);
          // hide flwor tabs
          targetTree.getFlworMarkerView().hideFlworTabs();
        }
      };

    // redraw link when mouse hovers over a link
    MouseMotionListener moveListener =
      new MouseMotionAdapter() {
        public void mouseMoved(MouseEvent e) {
          Point pt = e.getPoint();
          getGraphicalView().setHoverLink(getLinkNearPoint(pt));
          getGraphicalView().refresh();
        }
      };
    getComponent().addMouseListener(listener);
    getComponent().addMouseMotionListener(moveListener);
  }

  /**
   * Replaces any previous function-component listener on this view. Passing null only removes it.
   */
  public void setFunctionComponentsMouseListener(MouseListener funcCompMouseListener) {
    if (_funcCompMouseListener != null) {
      getComponent().removeMouseListener(_funcCompMouseListener);
    }
    _funcCompMouseListener = funcCompMouseListener;
    if (_funcCompMouseListener != null) {
      getComponent().addMouseListener(_funcCompMouseListener);
    }
  }
  
  /**
   * Lays out one FcTransformationsTreeContainer per container node. Each container is first placed
   * right-aligned, H_OFFSET from the right edge, and centred vertically 5 pixels above its return
   * port on the target tree. Containers are then packed into rows, right to left. Example:
   * paneWidth 600, a 150x80 box and a return port at y 200 give probablyX 440 and probablyY 155. A
   * second 150-wide box wanting y 180 joins that row: 600 - 160 - 10 = 430 is more than 150, so it
   * goes to x 280 and y max(155, 180) = 180.
   */
  private void addTransformationContainers(JComponent comp) {
    // Draw transformation containers:
    List<FcTransformationsContainerNode> containers =
      getMapperModel().getTransformationContainers();
    int paneWidth = this.getContainer().getWidth();
    int magicNumber = 5;
    //only add to the next column if there enough space i.e. the current width of added columns and the preferred width of the FcTransformationsTreeContainer
    //does not exceed the width of the view area.
    List<FcTransformationsTreeContainer> line = 
      new ArrayList<FcTransformationsTreeContainer>();

    for (FcTransformationsContainerNode txNode : containers) {
      // Create components to hold the TX containers:
      FunctionsContainerModel fccModel =
        (FunctionsContainerModel)txNode.getData();
      FcTransformationsTreeContainer rectangle =
        createTransformationTreeContainer(comp, fccModel);
      // Get the TX link to the target connector:
      TreePath returnPath = fccModel.getReturnTreePath();
      // Type 2 resolves the return path on the target tree.
      Point returnPoint = discoverPortLocation(returnPath, 2);
      int halfHeight = rectangle.getHeight() / 2;
      //try to place the component at the default location i.e. in the last 
      //line 
      int probablyX = paneWidth - H_OFFSET - rectangle.getWidth();
      int probablyY = returnPoint.y - magicNumber - halfHeight;
      int x, y;
      
      if(line.isEmpty() || line.size() == 0){
        //Add to the next column this is the first component to be added to the column 
        x = probablyX;
        y = probablyY;
        line.add(rectangle);        
      }else{
        //Calculate the current width of add column elements 
        int lineMaxY = 0;
        int lineMinY = line.get(0).getY();
        int totalLineWidth = 0;
        for(FcTransformationsTreeContainer lineRectangle : line){
          lineMaxY = Math.max(lineMaxY, Math.abs( lineRectangle.getY() + lineRectangle.getHeight()));
          // A row whose bottom edge lies above the top (a negative y) keeps its running maximum
          // negative, so rows scrolled out above the view are compared on the negative side.
          if( lineRectangle.getY() + lineRectangle.getHeight() < 0 )
            lineMaxY = -lineMaxY; 
          lineMinY = Math.min(lineMinY, lineRectangle.getY());
          totalLineWidth += lineRectangle.getWidth();
          totalLineWidth += H_OFFSET;
        }


        // The ideal y lies below the whole current row, so this box starts a new row at its ideal
        // place.
        if(  lineMaxY < probablyY ){
          //if this component's ideal y-position is below the last element in the current line add it to the next line
          //Add to the next column this is the first component to be added to the column 
          x = probablyX;
          y = probablyY;    
          line = new ArrayList<FcTransformationsTreeContainer>();
          line.add(rectangle);
          
        }else if(( paneWidth - totalLineWidth - H_OFFSET )> rectangle.getWidth())  {
          //the component can be added to the current line (has a sufficient width)
          x = probablyX- totalLineWidth;
          y = Math.max( lineMinY, probablyY );
          line.add(rectangle);
          
        }else{
          //the component cannot be added to the last line as the space remaining = paneWidth - totalLineWidth - H_OFFSET is lesS than the width required by this component
          x = probablyX;
          if( probablyY < 0 )
            y = Math.min( lineMaxY, probablyY );
          else 
            y = Math.max( lineMaxY, probablyY );
          line = new ArrayList<FcTransformationsTreeContainer>();
          line.add(rectangle);           
        }
      }

      //if x exceeds through the left edge curtail it xpos to the H_OFFSET
      x = x < 0 ? H_OFFSET : x;
      // if transformation container is above a scroll pane's top then reset it at the top
      JViewport viewport =
        (JViewport)this.getGraphicalView().getTargetTreeView().getTree().getParent();
      JScrollPane scrollPane = (JScrollPane)viewport.getParent();
      JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
      // A missing scroll bar is treated as showing, which disables the clamp below.
      boolean isVertScrollShow = scrollBar == null ? true : scrollBar.isShowing();
      // Boxes are kept from going above the top only when the return port is below the top and the
      // target tree is not scrolled vertically. Otherwise a box may sit partly off-screen to stay
      // level with its port.
      if (returnPoint.y > 0 && !isVertScrollShow) {
        //if y value exceeds the top reset it to 0
        y = y < 0 ? 0 : y;
      }
      rectangle.setLocation(new Point(x, y));
      comp.add( rectangle );
    }
  }

  private FcTransformationsTreeContainer createTransformationTreeContainer(JComponent comp,
                                                                           
                                                                           FunctionsContainerModel fccModel) {
    FcTransformationsTreeContainer panel =
      new FcTransformationsTreeContainer(fccModel, this);
    // The container uses a null layout, so each child must be given its size explicitly or it
    // stays 0x0.
    panel.setSize(panel.getPreferredSize());
    // link the new mouse listener to the panel
    panel.setFunctionComponentsMouseListener(_funcCompMouseListener); 
    return panel;
  }

  // get link, given a point on the presentation area
  protected FcMapperLink getLinkNearPoint(Point pt) {

    FcMapperModel model = getMapperModel();

    if (model == null) {
      return null;
    }
    for (FcMapperLink link : model.getLinks()) {
      // find out if we have a self (look-ahead) link. This is the case when
      // both the link's source and target are on the same mapper tree 
      boolean isSelfLink = (((FcTreeNode)link.getSource()).getRootTreeNode() == ((FcTreeNode)link.getTarget()).getRootTreeNode());
      boolean isSrcSelfLink = isSelfLink && 
                              ((FcTreeNode)link.getSource()).getRootTreeNode() == getMapperModel().getSourceRoot();
      boolean isTargetSelfLink = isSelfLink && !isSrcSelfLink;
      boolean isLinkVisible = true;
      Point p1 = getPortLocation(link, 1);
      Point p2 = getPortLocation(link, 2);
      if (!isSelfLink) { // regular source-target link
        // Hit test against regular links only
        if ( (_showLinkTypesFlag & SHOW_REGULAR_LINKS) == 0) {
          continue; // do not search
        }
        // found potentially visible simple link -- make sure it's visible
        ILink ilink =
          (link.getData() instanceof ILink) ? (ILink)link.getData() : null;
       if (ilink != null && ilink.getStyle() == ILink.Style.TRANSFORM_SUBJECT) {
         // P1: if source generated model then align with left side of presentation area
         if (!(ilink.getSourcePort().getNode() instanceof ITransformingNode)){
           // Links coming from source-generated data start at the left edge.
           p1.x = 0; // from left side of presentation area
         } else if (ilink.getSourcePort() instanceof TransformationContainerPort) { // make sure we're really looking at a TX conencting port and not an argument
           // make sure that intermediate link container is visible
           if (!transformationChainVisible((TransformationContainerPort)ilink.getSourcePort()))
               isLinkVisible = false;
         }
         // P2: If target generated by transformation then align to right side of view:
         if (!(ilink.getDestinationPort().getNode() instanceof AbstractFunctionCall.ArgumentNode))
           p2.x = getComponent().getWidth();
         else if (ilink.getDestinationPort() instanceof TransformationContainerPort) { // make sure we're really looking at a TX conencting port and not an argument
           // If the destination container is hidden, the link ends at the right edge instead.
           if (!transformationChainVisible((TransformationContainerPort)ilink.getDestinationPort())) {
             //make sure that we're going back to the mapper if the function call is not visible
             p2.x = getComponent().getWidth();
           }
         }
       } else { // it's a regular link
         p1.x = 0; p2.x = getComponent().getWidth();
       }
      } else { // self-link (we're looking ahead)
          // Each kind of self link is hit-tested only when its flag bit is set in
          // _showLinkTypesFlag.
          if ( (isSrcSelfLink && ((_showLinkTypesFlag & SHOW_SRC_SELF_LINKS) == 0)) ||
               (isTargetSelfLink && ((_showLinkTypesFlag & SHOW_TARGET_SELF_LINKS) == 0)) )
              continue; // do not search
          
            // A self link is U-shaped. Its vertical leg is H_OFFSET in from the owning tree's
            // edge, and two horizontal legs run back to that edge. For a target self link in a
            // 400-pixel view, the leg is at x 390 and the legs run to x 400.
            int x = isSrcSelfLink ? H_OFFSET : getComponent().getWidth() - H_OFFSET;
            p1.x = x;
            p2.x = x;
            
            // try to detect hit in geometry of look-ahead link            
            Line2D line = new Line2D.Float(p1, p2);
            if (line.ptSegDist(pt) <= 3.0)
                return link;
            // handle two other segments of the U-shaped link
            final int x2 =
              ((FcTreeNode)link.getSource()).getRootTreeNode() ==
              model.getSourceRoot() ? 0 : getComponent().getWidth();
            line = new Line2D.Float(p1, new Point(x2, p1.y));
            if (line.ptSegDist(pt) <= 3.0)
                return link;
            line = new Line2D.Float(p2, new Point(x2, p2.y));
            if (line.ptSegDist(pt) <= 3.0)
                return link;
      }
      //End searching by hit testing points on the curve if the link is not corresponding 
      //with a visible port. 
      if (isLinkVisible && FcCurveUtil.curveContains(p1.x, p1.y, p2.x, p2.y,
                           getLinkId(link), getLinkCount(link), pt, 3))
          return link;
    }
    return null;
  }

  // get point on 'source' or 'target' component (i.e. mapper tree or node)
  private Point getPortLocation(FcMapperLink link, int type) {
    // not intermediate link
    if (!(link.getData() instanceof ILink)) {
      return getLocationOnTree(link, type);
    }
    // get port
    ILink ilink = (ILink)link.getData();
    IPort port =
      (type == 1) ? ilink.getSourcePort() : ilink.getDestinationPort();
      //if the port's node is not ITransformingNode or ArgumentNode 
      //(a simple link between a tree and a a source generates tree or a target tree node)
    if (ilink.getStyle() != ILink.Style.TRANSFORM_SUBJECT ||
        !(port.getNode() instanceof ITransformingNode || 
          port.getNode() instanceof AbstractFunctionCall.ArgumentNode))
      return getLocationOnTree(link, type);
    // An input port on a hidden transformation container falls back to the tree, so the link is
    // still drawn somewhere.
    if (ilink.getStyle() == ILink.Style.TRANSFORM_SUBJECT && shouldDrawToTarget(ilink, port)) {
      return getLocationOnTree(link, type);
    }
    return getLocationInTransformationContainer(link, type);
  }

  // Point on tree or source generated node
  private Point getLocationOnTree(FcMapperLink link, int type) {
    FcAbstractNode node = (type == 1) ? link.getSource() : link.getTarget();
    if (node instanceof FcTreeNode) {
      // For the target end of a network link, the destination port's path is resolved on the
      // target tree rather than the model node.
      if (link.getData() instanceof ILink && type != 1) { // get the correct link point for the target, in case
        TreePath dstPath =
          ((ILink)link.getData()).getDestinationPort().getPath();
        return discoverPortLocation(dstPath, type);
      }
      return discoverPortLocation((FcTreeNode)node, type);
    }
    // Nodes that are not tree nodes have no tree point, so (0, 0) is returned.
    return new Point(0, 0);
  }


  private Point discoverPortLocation(FcTreeNode node, int type) {
    IMapperGraphicalView gview = getGraphicalView();    
    
    //Ask the view if the port can be found on a node 
    //Get the AWT TreeNode -- for source it could be a ColumnTableTreeNode
    TreeNode treeNode = node.getTreeNode();

    //check which tree does this port belong to (the source or the target tree)    
    FcMapperTreeView treeView;
    // Tree membership is decided by comparing roots by identity. Anything not under the source
    // root is looked up on the target tree.
    if(node.getRootTreeNode() == gview.getMapperModel().getSourceRoot()){
      treeView = gview.getSourceTreeView();
    }else{
      //if this is not belong ot the source tree then it is a target tree node
      treeView = gview.getTargetTreeView();
    }
    //get the link point (the connecting port's location w.r. to the the mapper view)
    return treeView.getLinkPoint(treeNode);    
  }
  
  private Point discoverPortLocation(TreePath treePath, int type) {
    IMapperGraphicalView gview = getGraphicalView();    
    
    //get the link point (the connecting port's location w.r. to the the mapper view)    
    if (type == 1){
      //get the node associated with this path 
      FcMapperTreeView treeView = gview.getSourceTreeView();      
      // On the source tree the last path element must be an IXQTreeTypeNode.
      return treeView.getLinkPoint((IXQTreeTypeNode)treePath.getLastPathComponent());
    } else {
      FcMapperTreeView treeView = getGraphicalView().getTargetTreeView();
      return treeView.getLinkPoint(treePath);
    }    
  }

  // Point on transformation container
  private Point getLocationInTransformationContainer(FcMapperLink link,
                                                     int type) {
    IPort port =
      (type == 1) ? ((ILink)link.getData()).getSourcePort() :
      ((ILink)link.getData()).getDestinationPort();
    // find transformation container model to which the port is connected:
    INwNode fn = 
    (port.getNode() instanceof ITransformingNode ||
     port.getNode() instanceof AbstractFunctionCall.ArgumentNode)?
    (port.getNode() instanceof ITransformingNode)? port.getNode():
        port.getNode().getParent() : null;
        
    if(fn != null){
      TransformationContainerPort txPort =
        (TransformationContainerPort)port;
      FunctionsContainerModel fnContainerModel =
        txPort.getAttachmentContainer();
      // find suitable container view to draw the link to
      Component c = findComponentInView(fnContainerModel);
      if (c != null) {
        // get destination point:
        Point p = ((FcTransformationsTreeContainer)c)
          .findLinkPoint(fnContainerModel.getTransformationTree().getRootNode(), fn,
                         type == 1);
        // The point is converted from the container's coordinates into the line view's.
        Point p2 = SwingUtilities.convertPoint(c, p, c.getParent());
        return new Point(p2.x, p2.y + 11);
      }
      //return default point
      return new Point(0,0);
    } else{
      //return default point
      return new Point(0,0);
    }
  }
  
  /**
   * Returns true only for an input TransformationContainerPort whose container is not visible.
   * Every other port stays on its container.
   */
  private boolean shouldDrawToTarget(ILink link, IPort port) {
    if (port.getType() == IPort.Type.INPUT_PORT) {
        if ( port instanceof TransformationContainerPort)
          return !transformationChainVisible((TransformationContainerPort)port);
    }
    return false; // first port on a TX chain or else a thru-connector no-op
  }
   
  /**
   * A container counts as visible only if it was added by the last populateView and is itself
   * visible.
   */
  private boolean transformationChainVisible(TransformationContainerPort port) {
    FunctionsContainerModel fccModel = port.getAttachmentContainer();
    Component c = findComponentInView(fccModel);
    return c != null && c.isVisible();
  }

  private Component findComponentInView(FunctionsContainerModel m) {
    for (Component c : _container.getComponents()) {
      if (c instanceof FcTransformationsTreeContainer &&
          ((FcTransformationsTreeContainer)c).getFunctionsContainer().equals(m)) {
        return c;
      }
    }
    return null;
  }

  protected void paintContents(Graphics g) {
    paintGrid(g);
  }

  protected void paintGrid(Graphics g) {
    // A grid size below 1 turns the grid off. A size of 0 would otherwise never advance the loop.
    // At size 10, a 400x300 view gets 40 x 30 = 1200 dots.
    if (_gridSize < 1) {
      return;
    }
    g.setColor(Color.GRAY);
    int width = getComponent().getWidth();
    int height = getComponent().getHeight();
    for (int dx = 0; dx < width; dx += _gridSize) {
      for (int dy = 0; dy < height; dy += _gridSize) {
        g.drawLine(dx, dy, dx, dy);
      }
    }
  }

  /**
   * Antialiasing, stroke and colour are restored in finally because the same Graphics goes on to
   * the drag feedback and later Swing painting. Only the regular-links flag is checked here, and
   * self links get the regular-link end points.
   */
  protected void paintLinks(Graphics g) {
    FcMapperModel model = getMapperModel();

    if (model == null) {
      return;
    }

    Color oldColor = g.getColor();
    Graphics2D g2d = (Graphics2D)g;
    Stroke normalStroke = g2d.getStroke();
    Object antialiasingHintValue =
      g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

    try {
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                         RenderingHints.VALUE_ANTIALIAS_ON);
      // Used for painting a hover or selected link on top of everything else
      PreparedLine selectedLine = null, hoverLine = null;
      FcMapperLink hoverLink = getGraphicalView().getHoverLink();
      FcMapperLink selectedLink = getGraphicalView().getSelectedLink();
      FcMapperConstants.LINK_HIGHLIGHT type = FcMapperConstants.LINK_HIGHLIGHT.NORMAL;
      // Iterate all links to draw
      for (FcMapperLink link : model.getLinks()) {
        Point p1 = getPortLocation(link, 1); // get source point
        Point p2 = getPortLocation(link, 2); // get target point
        // Check and see whether we should show this link
        if ( (_showLinkTypesFlag & SHOW_REGULAR_LINKS) == 0) 
            continue;
        // found potentially visible simple link -- make sure it's visible
        ILink ilink =
          (link.getData() instanceof ILink) ? (ILink)link.getData() : null;
        if (ilink != null && ilink.getStyle() == ILink.Style.TRANSFORM_SUBJECT) {
          // P1: if source generated model then align with left side of presentation area
          if (!(ilink.getSourcePort().getNode() instanceof ITransformingNode) )
            p1.x = 0; // left of view
          else if (ilink.getSourcePort() instanceof TransformationContainerPort) { // make sure we're really looking at a TX conencting port and not an argument
            // make sure that intermediate link container is visible
            if (!transformationChainVisible((TransformationContainerPort)ilink.getSourcePort()))
              continue;
          }
          // P2: If target generated by transformation then align to right side of view:
          if (!(ilink.getDestinationPort().getNode() instanceof AbstractFunctionCall.ArgumentNode) )
            p2.x = getComponent().getWidth();
          else if (ilink.getDestinationPort() instanceof TransformationContainerPort) { // make sure we're really looking at a TX conencting port and not an argument
            if (!transformationChainVisible((TransformationContainerPort)ilink.getDestinationPort()))
              p2.x = getComponent().getWidth();
          }
        } else { // it's a regular link
          p1.x = 0; p2.x = getComponent().getWidth();
        }
        // A link that is both hovered and selected is drawn only in hover style.
        if (hoverLink != null && link == hoverLink) {
          type = FcMapperConstants.LINK_HIGHLIGHT.HOVER;
          Color color = CommonMapperUtils.getLinkColor(null, type, getGraphicalView());
          Stroke stroke =
            (link != null) ? FcMapperConstants.STROKE_NORMAL: FcMapperConstants.STROKE_DASH;
          hoverLine = new PreparedLine(p1.x, p1.y, p2.x, p2.y, color, stroke);
          continue; // Delay painting of hover line until all other lines have been painted
        } else if (selectedLink != null && link == selectedLink) {
          type = FcMapperConstants.LINK_HIGHLIGHT.SELECTED;
          Color color = CommonMapperUtils.getLinkColor(null, type, getGraphicalView());
          Stroke stroke =
              (link != null) ? FcMapperConstants.STROKE_NORMAL_THICK: FcMapperConstants.STROKE_DASH_THICK;
          selectedLine = new PreparedLine(p1.x, p1.y, p2.x, p2.y, color, stroke);
          continue; // Delay painting of selected line until all other lines have been painted
        }
        type = FcMapperConstants.LINK_HIGHLIGHT.NORMAL;
        paintLink(g, p1, p2, getLinkId(link), getLinkCount(link), link, type,
                  normalStroke);
      }
      // The selected line is painted after all normal links, and the hover line after that, so the
      // hover line ends up on top.
      if (selectedLine != null) { // shouldn't conflict with hoverLine's object
        selectedLine.paintCurve(g, getLinkId(selectedLink), getLinkCount(selectedLink));
      }
      if (hoverLine != null) { // draw hover links over selection links, otherwise equal in importance
        hoverLine.paintCurve(g, getLinkId(hoverLink), getLinkCount(hoverLink));
      }
    } finally {
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                           antialiasingHintValue);
      // Restore stroke and color
      g2d.setStroke(normalStroke);
      g.setColor(oldColor);
    }
  }


  protected void paintLink(Graphics g, Point p1, Point p2, int linkId,
                           int linkCount, FcMapperLink link,
                           FcMapperConstants.LINK_HIGHLIGHT type,
                           Stroke stroke) {
    ((Graphics2D)g).setStroke(stroke);
    g.setColor(CommonMapperUtils.getLinkColor(link, type, getGraphicalView()));
    FcCurveUtil.drawCurve((Graphics2D)g, p1.x, p1.y, p2.x, p2.y, linkId,
                          linkCount);
  }

  /**
   * Draws drag feedback in two parts. First, a function being dragged over this view is drawn from
   * the pointer to the right edge, at the height of the nearest target tree node. Second, any
   * tree-node drag is drawn from its source port to the drop point.
   */
  protected void paintDragFeedbackLink(Graphics g) {
    TreePath dragSource = getDnDHelper().getDragSource();
    JComponent dragOnComponent = getDnDHelper().getDragOnComponent();
    XQueryTransferData txData =
      ((FcMapperTransferHandler)getDnDHelper().getTransferHandler()).getTransferData();
    if (txData != null && txData.isFunction()) {
      // draw code in `if' clause deals with the horizontal link, which should be drawn
      // even when a valid drop source is absent (i.e. the mouse is at a location
      // invalid for mapping, such as empty tree space or transformation container)
      if (dragOnComponent != null && dragOnComponent == getComponent()) { // if dragOver line view
        // get src links
        FcMapperTreeView targetTree = getGraphicalView().getTargetTreeView();
        // Points pass through screen coordinates because the pointer, the target tree and this
        // view each use their own coordinate space.
        Point mousePoint = MouseInfo.getPointerInfo().getLocation();         
        SwingUtilities.convertPointFromScreen(mousePoint, targetTree.getTree());
        TreePath targetPath = targetTree.getTree().getClosestPathForLocation(mousePoint.x,  mousePoint.y);        
        Point targetPoint = new Point( targetTree.getClosestPoint(targetPath) );
        SwingUtilities.convertPointToScreen(targetPoint, targetTree.getTree());
        SwingUtilities.convertPointFromScreen(targetPoint, getComponent());        
        mousePoint = MouseInfo.getPointerInfo().getLocation();         
        SwingUtilities.convertPointFromScreen(mousePoint, getComponent());
        FcMapperLink link = getLinkNearPoint(mousePoint);
        // The horizontal feedback is skipped while the pointer is over an existing link.
        if (link == null) { // If horizontal link does not hit a vertical link, draw it
          g.setColor(getGraphicalView().getColorForHighLightType(FcMapperConstants.LINK_HIGHLIGHT.DRAG));
          FcCurveUtil.drawCurve((Graphics2D)g, mousePoint.x, mousePoint.y,
                                getComponent().getSize().width, targetPoint.y);
        }
      }
    }
    // This following code handles a link drawn from the source tree display to all drop targets                              
    if (dragSource == null || dragOnComponent == null)
      return;
    g.setColor(CommonMapperUtils.getLinkColor(null, FcMapperConstants.LINK_HIGHLIGHT.DRAG, getGraphicalView()));
    FcMapperTreeView sourceTreeView =
      getGraphicalView().getSourceTreeView();
    // The drag direction comes from comparing the source tree's root with the path's first
    // element. Drags from the source tree start at x 0, and drags from the target tree start at
    // the right edge.
    boolean isDragSourceOnSourceTree =
      sourceTreeView.getTree().getModel().getRoot() ==
      dragSource.getPathComponent(0);
    FcMapperTreeView dragSourceTreeView =
      (isDragSourceOnSourceTree) ? sourceTreeView :
      getGraphicalView().getTargetTreeView();
    FcMapperTreeView dragTargetTreeView =
      (isDragSourceOnSourceTree) ? getGraphicalView().getTargetTreeView() :
      sourceTreeView;

    int x1 = (isDragSourceOnSourceTree) ? 0 : getComponent().getWidth();
    Container containingComponent = dragOnComponent;
    // Walks up the parents to learn whether the component under the pointer lies inside this view,
    // for example a transformation container.
    while (containingComponent != null &&
           containingComponent != getComponent()) {
      containingComponent = containingComponent.getParent();
    } // while
    int y1, x2, y2;
    // The pointer is outside this view. Feedback is drawn only over the opposite tree or one of
    // its direct children.
    if (dragOnComponent != getComponent() &&
        containingComponent != getComponent()) {
      if (dragOnComponent == dragSourceTreeView.getTree())
        return; // don't draw when mouse is over source trees
      // It's a drop on a tree, so find out whether component a tree or a child component:
      if (dragOnComponent != dragTargetTreeView.getTree() &&
          dragOnComponent.getParent() != dragTargetTreeView.getContainer())
        return;
      Point p1 =
        dragSourceTreeView.getLinkPoint((TreeNode)dragSource.getLastPathComponent());
      y1 = p1.y;
      Point dragPoint = dragOnComponent.getMousePosition();
      if (dragPoint == null)
        return;
      // Get mouse y position and x from dragged component
      x2 =
          ((isDragSourceOnSourceTree) ? getComponent().getWidth() : 0);
      // Get the closest node:
      JTree targetTree = getGraphicalView().getTargetTreeView().getTree();
      TreePath nearestPath =
        targetTree.getClosestPathForLocation(dragPoint.x, dragPoint.y);
      Rectangle rect = targetTree.getPathBounds(nearestPath);
      // When the nearest path has no bounds, the pointer's own y is used.
      if (rect != null)
        y2 =  rect.y + rect.height / 2;
      else
        y2 = dragPoint.y;
      // The y value is in the drop component's coordinates and must be moved into this view's
      // coordinates.
      Point convertY = new Point(x2, y2);
        SwingUtilities.convertPointToScreen(convertY, dragOnComponent);
        SwingUtilities.convertPointFromScreen(convertY, getComponent());
        y2 = convertY.y;
    } else { // it's a draw to a target tree node or a TX container
      Point p1 =
        dragSourceTreeView.getLinkPoint((TreeNode)dragSource.getLastPathComponent());
      y1 = p1.y;
      Point dragPoint = dragOnComponent.getMousePosition();
      if (dragPoint == null)
        return;
      // For a child of this view, the pointer position is converted from the child's coordinates
      // into this view's.
      if (dragOnComponent != containingComponent)
        dragPoint =
            SwingUtilities.convertPoint(dragOnComponent, dragPoint, getComponent());
      // Get mouse y position and x from dragged component
      x2 = dragPoint.x;
      y2 = dragPoint.y;
    }
    FcCurveUtil.drawCurve((Graphics2D)g, x1, y1, x2, y2);
  } // paintDragFeedbackLink(g)

  /*
   * Restore the selection states for those links which are contained in the spec
   *
   */
  public void restoreSelectionStates() {
    FcMapperModel model = getMapperModel();

    if (model == null) {
      return;
    }
    FcMapperSelectionManager manager = getGraphicalView().getSelectionManager();
    List<ISelectionMetadata> selectionStates = manager.getSelectionStateOfType(ISelectable.Type.LINK_SRC_TGT);
    if (selectionStates == null) {
      return;
    }
    // Iterate all links
    for (FcMapperLink link : model.getLinks()) {
      // find out if we have a self (look-ahead) link. This is the case when
      // both the link's source and target are on the same mapper tree
      boolean isSelfLink = (((FcTreeNode)link.getSource()).getRootTreeNode() == ((FcTreeNode)link.getTarget()).getRootTreeNode());
      if (isSelfLink)
        continue;
      // Check and see whether we should show this link
      if ( (_showLinkTypesFlag & SHOW_REGULAR_LINKS) == 0) {
          continue;
      }
      ILink ilink = (link.getData() instanceof ILink)? (ILink)link.getData(): null;
      if (ilink == null)
        continue;
      if (ilink.getStyle() == ILink.Style.TRANSFORM_SUBJECT) {
        if (ilink.getSourcePort().getNode() instanceof ITransformingNode && 
            ilink.getSourcePort() instanceof TransformationContainerPort) {
          // make sure that intermediate link container is visible
          if (!transformationChainVisible((TransformationContainerPort)ilink.getSourcePort()))
            continue;
        }
        ISelectionMetadata selectionInfo;
        if (ilink.getDestinationPort() instanceof TransformationContainerPort) {
          AbstractFunctionCall.ArgumentNode argNode = (AbstractFunctionCall.ArgumentNode)ilink.getDestinationPort().getNode();
          AbstractFunctionCall fnCall = (AbstractFunctionCall)argNode.getParent();
          selectionInfo = SelectionMetadataFactory.getSourceToTxLinkMetadata(getGraphicalView().getSourceTreeView().getTree(), ilink.getSourcePort().getPath(),
                                                                             getGraphicalView().getTargetTreeView().getTree(), ilink.getDestinationPort().getPath(),
                                                                             fnCall.getFormattedFunctionSignature(), argNode.getArgumentIndex()
                                                                             );
          if (selectionStates.contains(selectionInfo)) {
            ((FcMapperGraphicalView)getGraphicalView()).setSelectedLink(link, false);
            ISelectable selectable = SelectableFactory.createLinkSelectable(ilink,
                                                                            ((XQueryMapperModel)getGraphicalView().getMapperModel()).getNetworkEditor(),
                                                                            selectionInfo);
            manager.setSelection(selectable, true);
          }
        } else if (ilink.getSourcePort() instanceof TransformationContainerPort) {
            // all tx->target links must be selectable per design
            // get target path -- just add parameter to mapper link
            AbstractFunctionCall fnCall = (AbstractFunctionCall)ilink.getSourcePort().getNode();
            selectionInfo = SelectionMetadataFactory.getTxToTargetLinkMetadat(getGraphicalView().getTargetTreeView().getTree(), ilink.getDestinationPort().getPath(),
                                                                              fnCall.getFormattedFunctionSignature());
            if (selectionStates.contains(selectionInfo)) {
              ((FcMapperGraphicalView)getGraphicalView()).setSelectedLink(link, false);
              ISelectable selectable = SelectableFactory.createLinkSelectable(ilink,
                                                                              ((XQueryMapperModel)getGraphicalView().getMapperModel()).getNetworkEditor(),
                                                                              selectionInfo);
              manager.setSelection(selectable, true);
            }
        }
        continue;
      } else if (ilink.getStyle() == ILink.Style.MAPPING) {
          String varName = "";              
          if (ilink.getDestinationPort().getNode() instanceof ReferringNode)
            varName = ((ReferringNode)ilink.getDestinationPort().getNode()).getReferences().get(0).getVarName().getLocalPart();
          ISelectionMetadata temp = SelectionMetadataFactory.getMappingLinkMetadata(getGraphicalView().getSourceTreeView().getTree(), ilink.getSourcePort().getPath(),
                                                                           getGraphicalView().getTargetTreeView().getTree(), ilink.getDestinationPort().getPath(),
                                                                           varName);
        if (selectionStates.contains(temp)) {
          ((FcMapperGraphicalView)getGraphicalView()).setSelectedLink(link, false);
          ISelectable selectable = SelectableFactory.createLinkSelectable((ILink)link.getData(),
                                                                        ((XQueryMapperModel)getGraphicalView().getMapperModel()).getNetworkEditor(),
                                                                        temp);
          manager.setSelection(selectable, true);
        }
        continue;
      }
    }
  }

  /**
   * Link ids are recomputed on every refresh because the grouping depends on current port
   * positions.
   */
  public void refresh() {
    super.refresh();
    refreshLinkIds();
  }

  /**
   * Groups links by on-screen line so parallel links can be fanned apart. Each link's id is how
   * many links with an equal FcLine came before it in getLinks(), and each line's count is the
   * final total. For example, three links sharing the same endpoints get ids 0, 1 and 2, and their
   * line gets a count of 3. All three maps are cleared first, so the results reflect only the
   * current model and port positions.
   */
  public void refreshLinkIds() {
      // Use this method to maintain relative index values (unsorted ascending) for the links
      // passed to this method. First time is executed a hashtable will be populated to hold
      // all of the link IDs with the links themselves serving as keys.
      // A hashTabel will be managed internally to keep track of the number of links 
      // sharing the same points (as origin and destination). 
      _linkCountMap.clear(); // reset hash tables (link count & link/line map)
      _linkLineMap.clear();
      _linkIdMap.clear();

      int width = getComponent().getWidth();

      for (FcMapperLink link : getMapperModel().getLinks()) {
          Point p1 = getPortLocation(link, 1); // get source point
          Point p2 = getPortLocation(link, 2); // get target point
          ILink ilink =
              link.getData() instanceof ILink ? (ILink)link.getData() : null;
          // Ends default to the view edges, 0 and the component width, as in painting. Only ends
          // attached to a visible transformation container take the port's own x.
          int startX = 0;
          int endX = width;

          if (ilink != null &&
              ilink.getStyle() == ILink.Style.TRANSFORM_SUBJECT) {
              
              // P1: if source generated model then align with left side of presentation area
              if (ilink.getSourcePort().getNode() instanceof ITransformingNode) {
                  // Links whose source transformation container is not shown are left out of every
                  // map, so getLinkId and getLinkCount return 0 for them.
                  if (!transformationChainVisible((TransformationContainerPort)ilink.getSourcePort()))
                      continue; // container not visible; disregard link
                  startX = p1.x;
              }
              // P2: If target generated by transformation then align to right side of view:
              if ((ilink.getDestinationPort().getNode() instanceof AbstractFunctionCall.ArgumentNode) && 
                  transformationChainVisible((TransformationContainerPort)ilink.getDestinationPort())){
                  endX = p2.x;
              }
          }

          FcLine line = new FcLine(startX, p1.y, endX, p2.y);
          // Update link count and line map
          Integer similarLinkCount = _linkCountMap.get(line);
          int cnt =
              similarLinkCount == null ? 0 : similarLinkCount.intValue();
          _linkLineMap.put(link, line);
   
          // keep track of the link ID
          Integer linkId = _linkIdMap.get(link);
          // A link seen a second time in the same pass keeps the id it got first, but the line
          // count still goes up.
          if (linkId == null) {
              linkId = cnt;
          }
          _linkIdMap.put(link, linkId);

          cnt++;
          _linkCountMap.put(line, cnt);
      }
  }
  /**
   * Returns 0 for a link that has no entry, for example before the first refresh or when its
   * container was hidden.
   */
  private int getLinkCount(FcMapperLink link) {
      Integer cnt = _linkCountMap.get(_linkLineMap.get(link));
      return cnt == null ? 0 : cnt.intValue();
  }
  private int getLinkId(FcMapperLink link) {
      Integer id = _linkIdMap.get(link);
      return id == null ? 0 : id.intValue();
  }  

  /**
   * Clears the reject reason, so a refused drop shows no message.
   */
  public boolean canDrop(DataFlavor[] transferFlavors,
                         TransferHandler.TransferSupport support) {
    // line view never accepts drops.
    _dropRejectReason = null;
    return false;
  }

  public boolean handleDrop(Object dragSource,
                            TransferHandler.TransferSupport support) {
    return false;
  }

  public int getDropAction() {
    return getMappingModeDropAction();
  }

  public Icon getDragOverIcon() {
    return getMappingModeIcon();
  }

  public String getDropRejectReason() {
    return _dropRejectReason;
  }
}
