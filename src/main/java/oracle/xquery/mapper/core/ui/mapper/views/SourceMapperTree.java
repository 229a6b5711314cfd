/*
 * Source-side mapper tree that shows source type nodes, gives each hovered row a tooltip with a
 * variable XPath, and accepts drops only from its own source root. A drop is carried out by the
 * view's create-link command. Variable bindings in scope for a path are gathered from the root
 * down. When sorted, they are ordered by path depth, then non-parameter before parameter, then
 * collation, and the first one is the default used for tooltips. Dragged and dropped binding state
 * is held here for other views to read and set. Expansion, collapse, viewport changes and
 * repopulation hide the binding list and forget the dropped binding.
 */
package oracle.xquery.mapper.core.ui.mapper.views;

import java.awt.ComponentOrientation;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

import oracle.xml.xquery.util.Pair;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.FcStrUtil;
import oracle.xquery.mapper.core.common.xquery.util.XQTreeTypeNodeVariableBindings;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ISourcingNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperTreeView;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;
import oracle.xquery.mapper.core.ui.common.menu.IContextMenuProvider;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;
import oracle.xquery.mapper.core.ui.mapper.MapperConstants;
import oracle.xquery.mapper.core.ui.mapper.actions.CreateLinkCommand;

public class SourceMapperTree extends FcMapperTreeView
{
    /**
     * Shows binding choices for this tree; hidden whenever rows move or the view is repopulated.
     */
    private VariableBindingList _bindingList;
    private String              _draggedVariableBindingsText;
    private XQTreeTypeNodeVariableBindings     _draggedVariableBindings;
    /**
     * Cleared at the start of each canDrop_internal check and whenever rows move.
     */
    private XQTreeTypeNodeVariableBindings     _droppedVariableBindings;
    
    public SourceMapperTree(IMapperGraphicalView graphicalView)
    {
        super(graphicalView, 1);        
    }
        
    /**
     * Initialize components.
     */
    @Override
    protected void initComponents()
    {
        // Super runs first so the tree and scroll pane exist before they are configured.
        super.initComponents();  
        _bindingList = new VariableBindingList(this);
        getTree().setRootVisible(false);
        getTree().setCellRenderer(new SourceTreeCellRenderer(this));
        getScrollPane().setComponentOrientation(ComponentOrientation.UNKNOWN);    
    }
    
    @Override
    protected void hookListeners()
    {
        super.hookListeners();
        // The tooltip is recomputed on every mouse move; it is null and hidden off any row or when
        // no binding is in scope.
        MouseMotionListener tooltipListener = new MouseMotionAdapter()
        {
            public void mouseMoved(MouseEvent e)
            {
                Point pt = e.getPoint();
                TreePath path = getTree().getPathForLocation(pt.x, pt.y);
                String tooltip = null;
                if (path != null)
                {
                    tooltip = getBindingVariableXPathAtPath(
                        getDefaultTypeNodeVariableBindings(path), path);
                }
                getTree().setToolTipText(tooltip);
            }
        };
        getTree().addMouseMotionListener(tooltipListener);
                
        // Expanding or collapsing moves rows, so a shown binding list and a chosen drop binding
        // would point at the wrong place.
        TreeExpansionListener treeExpansionListener = new TreeExpansionListener()
        {
            public void treeCollapsed(TreeExpansionEvent event)
            {
                _bindingList.hideAll();
                _droppedVariableBindings = null;
            }

            public void treeExpanded(TreeExpansionEvent event)
            {
                _bindingList.hideAll();
                _droppedVariableBindings = null;
            }
        };
        getTree().addTreeExpansionListener(treeExpansionListener);

        // Scrolling or resizing the viewport changes row positions in the same way, so the same
        // reset applies.
        getScrollPane().getViewport().addChangeListener(new ChangeListener()
        {
          public void stateChanged(ChangeEvent e)
          {
            _bindingList.hideAll();
            _droppedVariableBindings = null;
          }
        });
    }
    
    public void setContextMenuProvider(IContextMenuProvider menuProvider)
    {
        _bindingList.setContextMenuProvider(menuProvider);
    }
    
    /**
     * Returns the variable's local name after a dollar sign followed by VariableBindingList's path
     * text; if that text is "/a/b" for variable order, the result is "$order/a/b". Returns null
     * when no binding is given.
     */
    public String getBindingVariableXPathAtPath(XQTreeTypeNodeVariableBindings bindings,
                                                TreePath path)
    {
        if (bindings == null)
        {
            return null;
        }
        String varPath = VariableBindingList.getVariablePath(bindings, path);
        varPath = "$" + bindings.getVariableName().getLocalPart() + varPath;
        return varPath;
    }

    /**
     * Picks the first binding after sorting, which is the one with the fewest path segments;
     * returns null when none is in scope.
     */
    public XQTreeTypeNodeVariableBindings getDefaultTypeNodeVariableBindings(TreePath path)
    {
        ArrayList<XQTreeTypeNodeVariableBindings> variableBindingsList = getInScopeVariables(path, true);
        if (variableBindingsList != null && variableBindingsList.size() > 0)
        {
            return variableBindingsList.get(0);
        }
        return null;
    }
    
    public XQTreeTypeNodeVariableBindings getDraggedTypeNodeVariableBindings()
    {
        return _draggedVariableBindings;
    }

    public void setDraggedTypeNodeVariableBindings(XQTreeTypeNodeVariableBindings draggedVariableBindings)
    {
        _draggedVariableBindings = draggedVariableBindings;
    }

    public String getDraggedTypeNodeVariableBindingsText()
    {
        return _draggedVariableBindingsText;
    }

    public void setDraggedTypeNodeVariableBindingsText(String text)
    {
        _draggedVariableBindingsText = text;
    }

    public XQTreeTypeNodeVariableBindings getDroppedTypeNodeVariableBindings()
    {
        return _droppedVariableBindings;
    }
    
    public void setDroppedTypeNodeVariableBindings(XQTreeTypeNodeVariableBindings droppedVariableBindings)
    {
        _droppedVariableBindings = droppedVariableBindings;
    }

    /**
     * Recurses to the root first, so ancestors' bindings come before the node's own bindings; each
     * level copies the parent list instead of sharing it. A null path, including the root's
     * parent, returns null and ends the recursion. Every path component must be an
     * IXQTreeTypeNode.
     */
    private ArrayList<XQTreeTypeNodeVariableBindings> getInScopeVariables(TreePath path)
    {
        if (path == null)
        {
            return null;
        }
        ArrayList<XQTreeTypeNodeVariableBindings> parentVars = getInScopeVariables(path.getParentPath());
        ArrayList<XQTreeTypeNodeVariableBindings> vars = parentVars != null ? 
            new ArrayList<XQTreeTypeNodeVariableBindings>(parentVars) : new ArrayList<XQTreeTypeNodeVariableBindings>();
        IXQTreeTypeNode typeNode = (IXQTreeTypeNode)path.getLastPathComponent();
        for(XQTreeTypeNodeVariableBindings binding : typeNode.getBindingsList())
        {
            vars.add(binding);
        }
        return vars;
    }
    
    /**
     * Sorts only when asked; with sorted false, the order is root-first as built.
     */
    public ArrayList<XQTreeTypeNodeVariableBindings> getInScopeVariables(TreePath path,
                                                                         boolean sorted)
    {
        ArrayList<XQTreeTypeNodeVariableBindings> vars = getInScopeVariables(path);
        if (vars != null && sorted)
        {
            Comparator<XQTreeTypeNodeVariableBindings> comparator;
            comparator = new Comparator<XQTreeTypeNodeVariableBindings>()
            {
                public int compare(XQTreeTypeNodeVariableBindings b1, XQTreeTypeNodeVariableBindings b2)
                {
                    String s1 = getBindingVariableXPathAtPath(b1, path);
                    String s2 = getBindingVariableXPathAtPath(b2, path);
                    // Depth is the count of "/"-separated parts, so "$a/b" (2) sorts before
                    // "$c/d/e" (3); a null XPath, which only comes from a null binding, counts as
                    // MAX_VALUE and sorts last.
                    int segCount1 = s1 == null ? Integer.MAX_VALUE : s1.split("/").length;
                    int segCount2 = s2 == null ? Integer.MAX_VALUE : s2.split("/").length;
                    if (segCount1 == segCount2)
                    {
                        // if the two bindings have the same amount of segments, check if one of the bindings is a parameter
                        // and return a value accordingly
                        if (b1.getBoundNodes() != null && ! b1.getBoundNodes().isEmpty() &&
                            b2.getBoundNodes() != null && ! b2.getBoundNodes().isEmpty())
                        {
                            ISourcingNode b1Node = null;
                            ISourcingNode b2Node = null;
                            
                            // Each loop keeps the node from the last bound pair only.
                            for(Pair<ISourcingNode, Boolean> pair : b1.getBoundNodes()) b1Node = pair.first();
                            for(Pair<ISourcingNode, Boolean> pair : b2.getBoundNodes()) b2Node = pair.first();
                            if (b1Node != null && b2Node != null)
                            {
                                // At equal depth, a binding whose node is a parameter sorts after
                                // one whose node is not.
                                if (b1Node.getNodeType() == INwNode.NodeType.PARAMETER &&
                                    b2Node.getNodeType() != INwNode.NodeType.PARAMETER) return 1;
                                else if (b2Node.getNodeType() == INwNode.NodeType.PARAMETER &&
                                         b1Node.getNodeType() != INwNode.NodeType.PARAMETER) return -1;
                            }
                        }
                        // Ties that the parameter rule does not settle are broken by collator
                        // comparison of the XPath texts.
                        return FcStrUtil.collatorCompare(s1, s2);
                    }
                    else
                    {
                        // Both counts are at least 1, so the difference cannot overflow.
                        return segCount1 - segCount2;
                    }
                }
            };
            Collections.sort(vars, comparator);
        }
        return vars;
    }
    
    @Override
    public boolean canDrop(DataFlavor[] transferFlavors, TransferHandler.TransferSupport support)
    {
        // For drags from this tree's source root, the binding list's simulateMouseEvent runs
        // before the drop check.
        if(getDnDHelper().getDragSource() != null 
                && getDnDHelper().getDragSource().getPathComponent(0) == getMapperModel().getSourceRoot())        
          _bindingList.simulateMouseEvent();
        
        return canDrop_internal(transferFlavors, support); 
    }
    
    public boolean canDrop_internal(DataFlavor[] transferFlavors, TransferHandler.TransferSupport support)
    {
        _droppedVariableBindings = null;
        // The drag's first path component must be the very same source root object; identity is
        // compared, not equality.
        if (getDnDHelper().getDragSource() != null &&
            getDnDHelper().getDragSource().getPathComponent(0) == getGraphicalView().getMapperModel().getSourceRoot())
        {
            boolean result = super.canDrop(transferFlavors, support);
            if (result)
            {
                // A null command rejects the drop; a command that cannot execute rejects it and
                // keeps its reason for getDropRejectReason.
                CreateLinkCommand cmd = ((XQueryMapperView)getGraphicalView()).getCreateLinkCommand();
                if (cmd != null)
                {
                    boolean canDrop = cmd.canExecute();
                    if (! canDrop)
                        _dropRejectReason =  cmd.getLastCannotExecuteReason();
                    return canDrop;
                }
            }
            return false;
        }
        else
        {
            // Drags that start elsewhere are rejected with a localized reason.
            _dropRejectReason = I18NXQueryUtils.getResource("only.a.source.node.can.be.dropped.here");
            return false;
        }
    }
    
    /**
     * Handles the drop operation. Returns <code>true</code> if the drop operation succeeded,
     * <code>false</code> otherwise.
     * 
     * @param dragSource the drag source
     * @param support the transfer support
     * @return <code>true</code> if the drop operation succeeded, <code>false</code> otherwise
     */
    @Override
    public boolean handleDrop(Object dragSource, TransferHandler.TransferSupport support)
    {
        // Runs the same create-link command that canDrop_internal checked, only after the
        // superclass accepts the drop.
        boolean result = super.handleDrop(dragSource, support);
        if (result)
        {
            CreateLinkCommand cmd = ((XQueryMapperView)getGraphicalView()).getCreateLinkCommand();
            if (cmd != null)
            {
                getGraphicalView().getCommandProcessor().execute(cmd);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the drop action for this tree/model.
     * 
     * @return drop action
     */
    @Override
    public int getDropAction()
    {
        TreePath dragSource = getGraphicalView().getDnDHelper().getDragSource();
        if (dragSource != null &&
            dragSource.getPathComponent(0) == getGraphicalView().getMapperModel().getSourceRoot())
        {
            // Only drags from the source root get the link action; all others get none.
            return TransferHandler.LINK;
        }
        else
        {
            return TransferHandler.NONE;
        }
    }
    
    /**
     * Returns the drag-over icon.
     * 
     * @return the drag-over icon
     */
    @Override
    public Icon getDragOverIcon()
    {
        TreePath dragSource = getGraphicalView().getDnDHelper().getDragSource();
        if (dragSource != null &&
                dragSource.getPathComponent(0) == getGraphicalView().getMapperModel().getSourceRoot())
        {
            // The drag-over icon is shown only for source-root drags.
            return FcUIHelper.getIcon(MapperConstants.IMG_WHERE_ORDERBY);
        }
        else {
            return null;
        }
    }
    
    /**
     * Returns the drop reject reason.
     * 
     * @return the drop reject reason
     */
    @Override
    public String getDropRejectReason()
    {
        return _dropRejectReason;
    }
    
    /**
     * Populate the tree view.
     */
    public void populateView()
    {
      // Binding state is reset before the superclass rebuilds the tree so nothing refers to old
      // rows.
      resetBindingList();
      super.populateView();
    }
    
    public void resetBindingList()
    {
      _bindingList.hideAll();
      _draggedVariableBindings = null;
      _droppedVariableBindings = null;      
    }
}
