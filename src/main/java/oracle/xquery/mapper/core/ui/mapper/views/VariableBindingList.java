/*
 * Shows a variable-binding popup over a source mapper tree. Moving the mouse over a tree row
 * places a small icon in the layered pane's popup layer at the row's right end. Clicking the icon
 * fills a single-selection list with the row's in-scope variable bindings and shows that list in
 * place of the icon. Selecting an item highlights its for/let node in the mapper view. Dragging an
 * item starts a link drag from the tree, and the list also forwards drops to the tree view. The
 * handlers share the hovered row path, the drag target path and the recorded hover mouse event,
 * and hideAll closes both popups and resets the list.
 */
package oracle.xquery.mapper.core.ui.mapper.views;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

import oracle.xml.xquery.util.Pair;
import oracle.xquery.mapper.core.common.util.FcStrUtil;
import oracle.xquery.mapper.core.common.xquery.util.XQTreeTypeNodeVariableBindings;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetExpr;
import oracle.xquery.mapper.core.mapper.network.nodes.ISourcingNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.ui.common.FcUICommonConstants;
import oracle.xquery.mapper.core.ui.common.mapper.dnd.IMapperDropTarget;
import oracle.xquery.mapper.core.ui.common.menu.IContextMenuProvider;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;
import oracle.xquery.mapper.core.ui.mapper.MapperConstants;

public class VariableBindingList
{
    /**
     * A list drag exports only once the mouse has moved strictly more than this many pixels from
     * where the drag began.
     */
    private static final int DRAG_THRESHOLD = 4;
    /**
     * Initial row count only; BindingList.setModel resets it to the number of items on every
     * refill.
     */
    private static final int DEFAULT_VISIBLE_COUNT = 5;
    private static final String BINDING_INDICATOR_TEXT = "";

    /**
     * A list that acts as a mapper drop target: each query points the tree selection at
     * _dragTargetPath and hands the selected binding to the tree view, then delegates to it.
     */
    class BindingList extends JList implements IMapperDropTarget
    {
        public void setModel(ListModel model)
        {
            super.setModel(model);
            // JList.setListData goes through setModel, so each refill sizes the list to show every
            // item without scrolling; hideAll's empty array sets it to zero rows.
            setVisibleRowCount(model.getSize());
            // The scroll pane is built in createComponents before _list exists, so this is where
            // the list becomes its viewport view.
            getScrollPane().setViewportView(this);
        }

        public boolean canDrop(DataFlavor[] transferFlavors, TransferHandler.TransferSupport support)
        {
            // The tree, not this list, is marked as the component under the drag, so the tree view
            // judges the drop against the row recorded in _dragTargetPath.
            _treeView.getDnDHelper().setDragOnComponent(getTree());
            getTree().setSelectionPath(_dragTargetPath);
            _treeView.setDroppedTypeNodeVariableBindings((XQTreeTypeNodeVariableBindings)_list.getSelectedValue());
            return _treeView.canDrop_internal(transferFlavors, support);
        }

        public boolean handleDrop(Object dragSource, TransferHandler.TransferSupport support)
        {
            getTree().setSelectionPath(_dragTargetPath);
            // The binding is read before hideAll, because hideAll empties the list and clears its
            // selection.
            _treeView.setDroppedTypeNodeVariableBindings((XQTreeTypeNodeVariableBindings)_list.getSelectedValue());
            hideAll();
            return _treeView.handleDrop(dragSource, support);
        }

        public int getDropAction()
        {
            return _treeView.getDropAction();
        }

        public Icon getDragOverIcon()
        {
            return _treeView.getDragOverIcon();
        }

        public String getDropRejectReason()
        {
            return _treeView.getDropRejectReason();
        }
    }

    /**
     * Pixel width of the indicator text in a fresh label's default font, computed once;
     * getIconPopupLocation reserves it when clamping the icon.
     */
    private static final int BINDING_INDICATOR_WIDTH = new JLabel().getFontMetrics(new JLabel().getFont()).
                                                       stringWidth(BINDING_INDICATOR_TEXT);
    /**
     * Panel holding the hover icon label, shown in the layered pane's popup layer.
     */
    private JPanel           _iconContainer;
    /**
     * Bordered panel wrapping the scrolling binding list, shown in place of the icon after a
     * click.
     */
    private JPanel           _listContainer;
    private JLabel           _iconlabel;
    private JScrollPane      _bindingScrollList;
    private JList            _list;
    private MouseMotionListener _treeMouseMotionListener;
    private MouseListener    _iconMenuMouseListener;
    /**
     * Tree row last hovered; the renderer uses it to choose icons and path suffixes, and it is
     * null while the mouse is off all rows.
     */
    private TreePath         _bindingSourcePath; 
    private SourceMapperTree _treeView;
    private TreePath         _dragTargetPath;
    /**
     * Tree mouse event recorded on hover; it locates the row on an icon click and is the trigger
     * event for the drag export, after which it is set to null.
     */
    private MouseEvent       _bindingMouseEvent;
    private MouseAdapter     _contextMenuAdapter;
    private JPopupMenu       _contextMenu;

    public VariableBindingList(SourceMapperTree treeView)
    {
        _treeView = treeView;
        initialize();
    }

    private void initialize()
    {
        // createComponents must build _list and both containers before hookListeners attaches
        // listeners to them.
        createComponents();
        initComponents();
        hookListeners();
    }

    private void createComponents()
    {
        _listContainer = new JPanel();
        _listContainer.setBorder(new LineBorder(Color.lightGray, 1));
        _listContainer.setLayout(new BorderLayout());
        // _list is still null at this call, so the scroll pane starts with no view until
        // BindingList.setModel installs the list.
        _listContainer.add(getScrollPane());
        
        _iconlabel = new JLabel(BINDING_INDICATOR_TEXT);
        _iconContainer = new JPanel();
        _iconContainer.setBorder(new EmptyBorder(0, 0, 0, 0));
        _iconContainer.setLayout(new BorderLayout());
        _iconContainer.add(_iconlabel);

        _list = new BindingList();
        _list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _list.setVisibleRowCount(DEFAULT_VISIBLE_COUNT);
        
        _contextMenu = new JPopupMenu();
        // _canceled is reset whenever the menu opens and set when it is canceled, so on hiding it
        // tells a chosen item from a cancel. After a chosen item everything closes. After a cancel
        // the list stays open only if the mouse is still over it, and the row under the mouse is
        // reselected.
        _contextMenu.addPopupMenuListener(new PopupMenuListener()
        {
            private boolean _canceled;
            
            public void popupMenuCanceled(PopupMenuEvent e)
            {
                _canceled = true;
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
            {
                if (!_canceled) {
                    hideAll();
                } else {
                    Point pt = _list.getMousePosition();
                    if (pt == null) {
                        hideAll();
                    } else {
                        _list.setSelectedIndex(_list.locationToIndex(pt));
                    }
                }
            }

            public void popupMenuWillBecomeVisible(PopupMenuEvent e)
            {
                _canceled = false;
            }
        });
    }

    private void initComponents()
    {
    }

    private void hookListeners()
    {
        // Re-places the icon only when the hovered row changes or nothing is shown; for example,
        // moving within row 3 does nothing, and moving to row 4 or back onto row 3 after hideAll
        // shows it again.
        _treeMouseMotionListener = new MouseAdapter()
        {
            private int _previousRow = -1;
            
            @Override
            public void mouseMoved(MouseEvent e)
            {
                // While the context menu is open, tree motion is ignored so the icon and source
                // path stay on the row the menu was built for.
                if (isContextMenuVisible()) {
                    return;
                }
                Point pt = e.getPoint();
                int row = getTree().getRowForLocation(pt.x, pt.y);
                // Off any row, getRowForLocation gives -1, getPathForRow then gives null, and the
                // else branch hides everything.
                TreePath path = getTree().getPathForRow(row);
                if (path != null) {
                    if (_previousRow != row || !isShown()) {
                        showIcon(path);
                        setBindingMouseEvent(e); // copy key states (for multi-selection drg-n-drop).
                        setBindingSourcePath(path);
                    }
                } else {
                    hideAll();
                    setBindingSourcePath(null);
                }
                _previousRow = row;
            }
        };
        getTree().addMouseMotionListener(_treeMouseMotionListener);        

        // The click point is relative to the icon panel, so the row is looked up from the recorded
        // tree hover event instead. An empty scope becomes a single placeholder binding in a
        // disabled list, and the renderer shows that placeholder as "null?" with a blank icon.
        _iconMenuMouseListener = new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                MouseEvent me = _bindingMouseEvent;
                TreePath path = getTree().getPathForLocation(me.getX(), me.getY());
                getTree().setSelectionPath(path);
                ArrayList<XQTreeTypeNodeVariableBindings> vars = _treeView.getInScopeVariables(path, true);
                _list.setEnabled(true);
                if (vars == null || vars.size() <= 0) {
                    vars = new ArrayList<XQTreeTypeNodeVariableBindings>();
                    vars.add(new XQTreeTypeNodeVariableBindings(new QName("none")));
                    _list.setEnabled(false);
                }
                _list.setListData(vars.toArray());
                // Selecting the first item fires the selection listener, so its for/let node is
                // highlighted as soon as the list appears.
                _list.setSelectedIndex(0);
                showList(path);
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
                // Leaving the icon hides only the icon; the list, if open, stays.
                _iconContainer.setVisible(false);
            }
        };
        _iconContainer.addMouseListener(_iconMenuMouseListener);

        // list drag-n-drop support.
        MouseMotionListener bindingListMouseListener = new MouseMotionAdapter()
        {
            // Press point of the current drag gesture in list coordinates; it is cleared on plain
            // moves, on non-left-button drags and after an export.
            private Point dragPt;

            @Override
            public void mouseMoved(MouseEvent e)
            {
                if (isContextMenuVisible()) {
                    return;
                }
                dragPt = null;
                // Hovering follows the mouse with the selection, which also drives the for/let
                // highlight.
                _list.setSelectedIndex(_list.locationToIndex(e.getPoint()));
            }
            
            // drag bindingSourceTreePath onto bindingTargetTreePath.
            @Override
            public void mouseDragged(MouseEvent e)
            {
                // Disabled (placeholder-only) or hidden lists never start a drag.
                if (!_list.isEnabled() || !_listContainer.isVisible()) {
                    return;
                }
                // left mouse button only.
                if ((e.getModifiersEx()&MouseEvent.BUTTON1_DOWN_MASK) == 0) {
                    dragPt = null;
                    return;
                }
                if (dragPt == null) {
                    dragPt = e.getPoint();
                }
                // For example, a drag that began at (10,5) and is now at (13,5) is 3 pixels away
                // and waits, while (15,5) is 5 pixels away and exports.
                if (dragPt.distance(e.getPoint()) <= DRAG_THRESHOLD) { // drag started?
                    return;
                }
                JTree tree = getTree();
                // The tree selection goes back to the row the icon was hovered on, so the tree's
                // transfer handler exports that row.
                tree.setSelectionPath(tree.getPathForLocation(_bindingMouseEvent.getPoint().x, _bindingMouseEvent.getPoint().y)); // set selection at the start location of the drag from the icon.

                // The export runs from the tree with the recorded tree event as trigger and the
                // LINK action, even though the gesture happened in the list.
                tree.getTransferHandler().exportAsDrag(tree, _bindingMouseEvent, TransferHandler.LINK);
            
                _bindingMouseEvent = null;
                dragPt = null;
                // The binding and its rendered text, for example "$x/a/b", are handed over before
                // hideAll, which empties the list.
                _treeView.setDraggedTypeNodeVariableBindings((XQTreeTypeNodeVariableBindings)_list.getSelectedValue());
                JComponent rendererComp = (JComponent)_list.getCellRenderer().
                                                            getListCellRendererComponent(_list, _list.getSelectedValue(), _list.getSelectedIndex(), false, false);
                _treeView.setDraggedTypeNodeVariableBindingsText(((JLabel)rendererComp).getText());
                hideAll();
            }
        };
        _list.addMouseMotionListener(bindingListMouseListener);
        
        _list.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseExited(MouseEvent e)
            {
                // Leaving the list closes everything, unless the context menu is open, since
                // moving into the menu would otherwise close the list.
                if (isContextMenuVisible()) {
                    return;
                }
                hideAll();
            }
        });
        
        _list.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    hideAll();
                }
            }
        });
  
        // for drag-n-drop handler...
        _list.setTransferHandler(_treeView.getGraphicalView().getDnDHelper().getTransferHandler());
        
        DefaultListCellRenderer renderer = new DefaultListCellRenderer()
        {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
                // The default renderer supplies colours and selection look; getRendererComponent
                // then replaces the icon and text for binding values.
                JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                return getRendererComponent(label, list, value, index, isSelected, cellHasFocus);
            }
        };
        _list.setCellRenderer(renderer);
        
        _list.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Only the first bound node of type FOR_LET_EXPR counts. With no selection or no
                // such node, null is passed, which clears the highlight; hideAll's clearSelection
                // ends up here too.
                INwNode forLetExprNode = null;
                XQTreeTypeNodeVariableBindings bindings = getSelectedXQTreeTypeNodeVariableBindings();
                if (bindings != null) {
                    for (Iterator iterator = bindings.getBoundNodes().iterator(); iterator.hasNext();) {
                        Pair<ISourcingNode, Boolean> pair = (Pair<ISourcingNode, Boolean>)iterator.next();
                        ISourcingNode node = pair.first();
                        if (node.getNodeType() == INwNode.NodeType.FOR_LET_EXPR) {                                
                            forLetExprNode = node;
                            break;
                        }
                    }
                }
                XQueryMapperView xqMapperView = (XQueryMapperView)_treeView.getGraphicalView();
                // Any hovered link is cleared so only the selected variable's flwor node is
                // emphasised before the repaint.
                xqMapperView.setHoverLink(null);
                xqMapperView.setHoveredFlworExprNode(forLetExprNode);
                xqMapperView.refresh();
            }
        });
    }
    
    private boolean isContextMenuVisible()
    {
        return (_contextMenu != null && _contextMenu.isVisible());
    }

    private MouseAdapter getVariableBindingListContextMenuAdapter(final IContextMenuProvider menuProvider)
    {
        // The popup trigger is checked on both press and release, because in Swing platforms
        // differ on which event carries it.
        return new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                showContextMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                showContextMenu(e);
            }
            
            private void showContextMenu(MouseEvent e)
            {
                // On the list the menu opens only while the list is showing; on the tree it opens
                // regardless.
                if (e.isPopupTrigger() && 
                   (e.getComponent() != _list || _listContainer.isVisible())) {
                    _contextMenu.removeAll();
                    // The provider receives this object while the list is open, otherwise the
                    // event's source, which is the tree.
                    Object source = _listContainer.isVisible() ? VariableBindingList.this : e.getSource();
                    _list.setSelectedIndex(_list.locationToIndex(e.getPoint())); // select a variable from mouse location.
                    menuProvider.buildContextMenu(_contextMenu, source);
                    // The menu is shown only if the provider added items.
                    if (_contextMenu.getComponentCount() > 0) {
                        _contextMenu.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            }        
        };
    }
    
    public void setContextMenuProvider(IContextMenuProvider menuProvider)
    {
        // The previous adapter is removed from both the list and the tree, so at most one is
        // registered; a null provider only removes it.
        if (_contextMenuAdapter != null) {
            _list.removeMouseListener(_contextMenuAdapter);
            _treeView.getTree().removeMouseListener(_contextMenuAdapter);
            _contextMenuAdapter = null;
        }
        if (menuProvider != null) {
            _contextMenuAdapter = getVariableBindingListContextMenuAdapter(menuProvider);
            _list.addMouseListener(_contextMenuAdapter);
            _treeView.getTree().addMouseListener(_contextMenuAdapter); // for undisplayed _listContainer.
        }
    }

    /* --------------------------------------------------------------------------------------------------------------------
     * Renderer
     * -------------------------------------------------------------------------------------------------------------------- */
    private Component getRendererComponent(JLabel label, JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {            
        // Values other than bindings keep the default label unchanged.
        if (!(value instanceof XQTreeTypeNodeVariableBindings)) {
            return label;
        }
        
        boolean isSource = false;
        Icon icon = FcUIHelper.getIcon(FcUICommonConstants.IMG_BLANK);
        // With no hovered row the icon stays blank. A binding owned by the hovered row gets an
        // icon from the type of its first bound node; any other binding is an in-scope variable.
        if (_bindingSourcePath != null) {
            IXQTreeTypeNode typeNode = (IXQTreeTypeNode)_bindingSourcePath.getLastPathComponent();
            boolean hasForLetVariableBinding = typeNode.getBindingsList().size() > 0;
            String iconPath = FcUICommonConstants.IMG_BLANK;
            if (hasForLetVariableBinding && typeNode.getBindingsList().contains(value)) {
                // The bound nodes are read from the row's own element that equals the value, found
                // with indexOf on a copy of the row's bindings list.
                ArrayList<XQTreeTypeNodeVariableBindings> bindings = new ArrayList<XQTreeTypeNodeVariableBindings>(typeNode.getBindingsList());
                for (Iterator iterator = bindings.get(bindings.indexOf(value)).getBoundNodes().iterator(); iterator.hasNext();) {
                    Pair<ISourcingNode, Boolean> pair = (Pair<ISourcingNode, Boolean>)iterator.next();
                    ISourcingNode node = pair.first();
                    if (node.getNodeType() == INwNode.NodeType.FOR_LET_EXPR) {
                        if (((ForLetExpr)node).isForClause()) {
                            iconPath = MapperConstants.IMG_VAR_FOR;
                        } else {
                            iconPath = MapperConstants.IMG_VAR_LET;
                        }
                    } else if (node.getNodeType() == INwNode.NodeType.PARAMETER) {
                        iconPath = MapperConstants.IMG_INPUT_SRC_PARAMETER;
                    } else if (node.getNodeType() == INwNode.NodeType.FUNCTION_CALL) {
                        iconPath = MapperConstants.IMG_INPUT_SRC_FUNCTION;
                    } else if (node.getNodeType() == INwNode.NodeType.GROUPBY) {
                        iconPath = MapperConstants.IMG_VAR_GROUPBY;
                    } else if (node.getNodeType() == INwNode.NodeType.GROUPBY2) {
                        iconPath = MapperConstants.IMG_VAR_GROUPBY;
                    } else if (node.getNodeType() == INwNode.NodeType.GROUP_BY_AS_VAR) {
                        iconPath = MapperConstants.IMG_VAR_GROUPBY;
                    }
                    // isSource is set only when the binding has at least one bound node; with
                    // none, the icon stays blank and a path suffix is still appended.
                    isSource = true;
                    break; // only the first bound node decides the icon.
                }
            } else {
                iconPath = MapperConstants.IMG_VAR_INSCOPE;
            }
            icon = FcUIHelper.getIcon(iconPath);
        }
        
        QName varName = ((XQTreeTypeNodeVariableBindings)value).getVariableName();
        // A null name or a disabled list gets a blank icon and "null?" text, as for the "none"
        // placeholder.
        label.setIcon(varName == null || !list.isEnabled() ? FcUIHelper.getIcon(FcUICommonConstants.IMG_BLANK) : icon);
        String pathStr;
        // Bindings owned by the hovered row show as "$name"; others append the path from their
        // owning row down to the hovered row, for example "$x/a/b".
        if (isSource) {
            pathStr = "";
        } else {
            pathStr = getVariablePath((XQTreeTypeNodeVariableBindings)value, _bindingSourcePath);
        }
        label.setText(varName == null || !list.isEnabled() ? "null?" : "$"+varName.getLocalPart()+pathStr);
        return label;
    }
    
    /**
     * Created lazily; the first call comes from createComponents, before _list exists.
     */
    private JScrollPane getScrollPane()
    {
        if (_bindingScrollList == null) {
            _bindingScrollList = new JScrollPane(_list);
            _bindingScrollList.setBorder(new EmptyBorder(0, 0, 0, 0));
        }
        return _bindingScrollList;
    }
    
    /**
     * Walks up from path to the first node whose bindings list contains binding, which yields "",
     * then appends "/" and each lower node's text. For example, with binding owned by x, the path
     * x/a/b gives "/a/b". If no node owns it, every node down from the root is included.
     */
    public static String getVariablePath(XQTreeTypeNodeVariableBindings binding, TreePath path)
    {
        if (path == null) {
            return "";
        }
        IXQTreeTypeNode typeNode = (IXQTreeTypeNode)path.getLastPathComponent();
        if (typeNode.getBindingsList().contains(binding)) {
            return "";
        }
        return getVariablePath(binding, path.getParentPath()) + "/" + path.getLastPathComponent().toString();
    }
        
    public XQTreeTypeNodeVariableBindings getSelectedXQTreeTypeNodeVariableBindings()
    {
        // Null when nothing is selected, such as after hideAll.
        return (XQTreeTypeNodeVariableBindings)_list.getSelectedValue();
    }

    public TreePath getBindingSourcePath()
    {
        return _bindingSourcePath;
    }

    public void setBindingSourcePath(TreePath bindingSourcePath)
    {
        _bindingSourcePath = bindingSourcePath;
    }

    public void setDragTargetPath(TreePath dragTargetPath)
    {
        _dragTargetPath = dragTargetPath;
    }

    public void setBindingMouseEvent(MouseEvent me)
    {
        _bindingMouseEvent = me;
    }

    /* --------------------------------------------------------------------------------------------------------------------
     * Show/hide popup components
     * -------------------------------------------------------------------------------------------------------------------- */
    private JLayeredPane getLayeredPane()
    {
        return _treeView.getGraphicalView().getLayeredPane();
    }

    private JTree getTree()
    {
        return _treeView.getTree();
    }

    /**
     * Places the popup at the row's right end, but moves it left so the indicator text, icon and
     * any text gap fit inside the tree's visible rectangle. For example, a visible area at x 0 and
     * 300 wide with a 16-pixel icon and no text gives min(row right, 284 minus the indicator
     * width). It returns null when the row has no bounds.
     */
    private Point getIconPopupLocation(TreePath path)
    {
        Rectangle bounds = getTree().getPathBounds(path);
        if (bounds == null) {
            return null;
        }
        
        // keep the popup location within the visible area of the tree.
        Rectangle r1 = getTree().getVisibleRect();
        int visibleX = r1.x + r1.width - (BINDING_INDICATOR_WIDTH + 
                                         (_iconlabel.getIcon()==null ? 0 : _iconlabel.getIcon().getIconWidth()) + 
                                         (FcStrUtil.isBlank(_iconlabel.getText())? 0 : _iconlabel.getIconTextGap()));
        int popupX = Math.min(bounds.x + bounds.width, visibleX);
        return new Point(popupX, bounds.y);
    }

    /**
     * Shifts the point left and up by as much as the component would overflow the layered pane,
     * never below 0. For example, a point (500,400) with size 200x150 in bounds 0,0,600,500 gives
     * overflows of 100 and 50 and a result of (400,350).
     */
    private Point getAdjustedPopupLocationToFitView(Point pt, JComponent component)
    {
        Dimension compSize = component.getPreferredSize();
        Rectangle viewBounds = getLayeredPane().getBounds();            
        // adjust list location
        int dWidth = Math.max(0, (pt.x + compSize.width) - (viewBounds.x + viewBounds.width));
        int dHeight = Math.max(0, (pt.y + compSize.height) - (viewBounds.y + viewBounds.height));
        return new Point(Math.max(0, pt.x - dWidth), Math.max(0, pt.y - dHeight));
    }

    // Simulate mouse events at the current mouse location.
    public void simulateMouseEvent()
    {
        // Replays a tree motion event at the mouse position, which refreshes the icon and records
        // that row as the drag target. If the mouse is not over the tree but over the icon panel,
        // an icon click is replayed instead, which opens the list.
        JTree tree = getTree();
        Point mousePt = tree.getMousePosition();
        if (mousePt != null) {
            MouseEvent me = new MouseEvent(tree, 1, System.currentTimeMillis(), 0, mousePt.x, mousePt.y, 0, false);
            // The motion listener skips rows already shown, so this re-shows the icon only if the
            // row changed or the popups were hidden.
            _treeMouseMotionListener.mouseMoved(me);
            setDragTargetPath(tree.getPathForLocation(mousePt.x, mousePt.y));
        } else {
            Point pt = _iconContainer.getMousePosition();
            if (pt != null) {
                MouseEvent me = new MouseEvent(_iconContainer, 1, System.currentTimeMillis(), 0, pt.x, pt.y, 0, false);
                _iconMenuMouseListener.mouseClicked(me);
            }
        }
    }

    private boolean isLayeredPaneChild(Component potentialChild)
    {
        // Identity check against the layered pane's direct children only, so a container is added
        // at most once.
        for (Component comp : getLayeredPane().getComponents()) {
            if (comp == potentialChild) {
                return true;
            }
        }
        return false;
    }

    private void showIcon(TreePath path)
    {
        // The icon and list are never shown together, so the list is hidden first.
        _listContainer.setVisible(false);
        Point popupPt = getIconPopupLocation(path);
        if (popupPt == null) { // path is out of the view ?
            return;
        }
        IXQTreeTypeNode typeNode = (IXQTreeTypeNode)path.getLastPathComponent();
        boolean hasForLetVariableBinding = typeNode.getBindingsList().size() > 0;
        // Rows that own bindings get the binding icon; others get the in-scope icon.
        Icon icon = FcUIHelper.getIcon(hasForLetVariableBinding ? MapperConstants.IMG_VAR_BINDING : MapperConstants.IMG_VAR_INSCOPE);
        _iconlabel.setIcon(icon);
        if (!isLayeredPaneChild(_iconContainer)) {
            getLayeredPane().add(_iconContainer, JLayeredPane.POPUP_LAYER);
        }
        // The point is converted from tree coordinates to layered-pane coordinates through screen
        // coordinates.
        SwingUtilities.convertPointToScreen(popupPt, getTree());
        SwingUtilities.convertPointFromScreen(popupPt, getLayeredPane());
        // The layered pane has no layout manager, so the panel is sized to its preferred size
        // explicitly before it is placed.
        _iconContainer.setSize(_iconContainer.getPreferredSize());
        _iconContainer.setLocation(popupPt.x, popupPt.y);
        _iconContainer.setVisible(true);
    }

    private void showList(TreePath path)
    {
        // Uses the same anchor as the icon, then moves it so the whole list stays inside the
        // layered pane.
        _iconContainer.setVisible(false);
        Point popupPt = getIconPopupLocation(path);
        if (popupPt == null) { // path is out of the view ?
            return;
        }
        if (!isLayeredPaneChild(_listContainer)) {
            getLayeredPane().add(_listContainer, JLayeredPane.POPUP_LAYER);
        }
        SwingUtilities.convertPointToScreen(popupPt, getTree());
        SwingUtilities.convertPointFromScreen(popupPt, getLayeredPane());
        _listContainer.setSize(_listContainer.getPreferredSize());
        Point newPopupPt = getAdjustedPopupLocationToFitView(popupPt, _listContainer);
        _listContainer.setLocation(newPopupPt.x, newPopupPt.y);
        _listContainer.setVisible(true);
        // Focus goes to the list so its Escape key listener can close the popups.
        _list.requestFocusInWindow();
   }

    /**
     * Emptying the data through setListData also shrinks the visible rows to zero through
     * BindingList.setModel, and the for/let highlight is cleared.
     */
    public void hideAll()
    {
        _iconContainer.setVisible(false);
        _listContainer.setVisible(false);
        _list.setListData(new Object[0]);
        _list.clearSelection();
        ((XQueryMapperView)_treeView.getGraphicalView()).setHoveredFlworExprNode(null);
    }
    
    public boolean isShown()
    {
        // True while either the icon or the list is visible; the tree motion listener uses it to
        // re-show the icon on the same row after a hide.
        return (_iconContainer.isVisible() || _listContainer.isVisible());
    }
}
