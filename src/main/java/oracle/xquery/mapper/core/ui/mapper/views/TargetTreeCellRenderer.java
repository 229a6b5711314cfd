/*
 * Renders target-tree cells as HTML labels with an italic name part and a colored type part,
 * building the labels with a context from the XQuery mapper model. Values that are not tree type
 * nodes pass through unchanged, except the model root, which is blanked; facade nodes show only
 * their local name. When a node shows structure differences, placeholders turn light gray, nodes
 * without a target type turn gray and underlined, and a type difference reported by TreeNodeUtils
 * turns the type text red. getContext finds the label context by a depth-first search of the root
 * network node's AST.
 */
package oracle.xquery.mapper.core.ui.mapper.views;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.type.IPlaceHolderTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.impl.XQTreeTypeNodeFacade;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperModel;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperTreeView;
import oracle.xquery.mapper.core.ui.mapper.model.XQueryMapperModel;
import oracle.xquery.mapper.core.ui.mapper.util.TreeNodeUtils;

public class TargetTreeCellRenderer extends DefaultTreeCellRenderer {

    private FcMapperTreeView _treeView;

    public TargetTreeCellRenderer(FcMapperTreeView treeView) {
        _treeView = treeView;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
                                                  int row, boolean hasFocus) {

        Component comp = super.getTreeCellRendererComponent(tree,
                                                            value, sel,
                                                            expanded, leaf, row,
                                                            hasFocus);

        if (!(value instanceof IXQTreeTypeNode)) {
            if (tree.getModel().getRoot() == value) {
                // Clear label and icon for the root node.
                setText(null);
                setIcon(null);
            }
            return comp;
        }

        IXQTreeTypeNode treeTypeNode = (IXQTreeTypeNode)value;

        // The icon is set here so the early returns below keep the TreeNodeUtils icon, except for
        // facade nodes, which clear it.
        setIcon(TreeNodeUtils.getTreeIconFor(treeTypeNode));

        if (treeTypeNode instanceof XQTreeTypeNodeFacade) {

            setIcon(null);
            setText(treeTypeNode.getQName().getLocalPart());
    
            return comp;
        }

        JTree.DropLocation dropLocation = tree.getDropLocation();
        // A child index of -1 means the drop targets this node itself rather than an insert
        // position between rows. Only then is this row treated as the drop location, and its name
        // is drawn white.
        boolean isDropLoc = (dropLocation != null && dropLocation.getChildIndex() == -1 &&
                             tree.getRowForPath(dropLocation.getPath()) == row);
        String diffStyle = "";
        boolean isPlaceHolder = false;
        // The foreground changes for difference styling are skipped when the row is both selected
        // and focused.
        final boolean selectedAndFocused = sel && hasFocus;

        if (treeTypeNode.isShowStructureDifference()) {
   
            if (treeTypeNode instanceof IPlaceHolderTreeTypeNode) {
            
                if (!selectedAndFocused) {
                    setForeground(Color.lightGray);
                }
                diffStyle = "";
                isPlaceHolder = true;
            } else if (treeTypeNode.getTargetType() == null) 
            {
                // node without target type: gray and underlined
                if (!selectedAndFocused) {
                    setForeground(Color.gray);
                }
                
                diffStyle = "text-decoration: underline;";
            }
        }

        FcMapperModel _model = _treeView.getMapperModel();
        if (!(_model instanceof XQueryMapperModel)) {

            return comp;
        }

        XQueryMapperModel model = (XQueryMapperModel)_model;
        AbstractNwNode rootNwNode = model.getRootNode();
        Context context = rootNwNode == null ? null : getContext(rootNwNode.getASTWrapperNode());
        String color;
        String nameText = "";
        String itemNameStyle = "";
        String highlightBgColorStyle = "";
        String virtualStyle = "";
        String colorStyle = "";

        // Atomic types get no name part, so only their type text is written.
        if (!treeTypeNode.isAtomicType()){
            nameText = TreeNodeUtils.getNameLabel(treeTypeNode, context);
            // The yellow background applies only when the row is unselected and highlighted,
            // virtual nodes are italic, and selection or drop location makes the name white. All
            // of these are joined into one style attribute.
            highlightBgColorStyle = ((sel || !((IXQTreeTypeNode)value).isHighlight()) ?
                                     "" : "background-color: yellow;");
            virtualStyle = (treeTypeNode.isVirtual() ? "font-style: italic;" : "");
            colorStyle = (!sel && !isDropLoc ? "" : "color: white;");
            itemNameStyle = "<font style='" + colorStyle + diffStyle + highlightBgColorStyle + virtualStyle + "'>";
        }

        // One-element array used as an out parameter: getTypeLabelWithTypeDiffInfo can set its
        // entry to report a type difference, which selects red below.
        boolean[] hasDiff = {false};
        final String typeText = (treeTypeNode.isShowStructureDifference() ?
                           TreeNodeUtils.getTypeLabelWithTypeDiffInfo(treeTypeNode, context, hasDiff) :
                           TreeNodeUtils.getTypeLabel(treeTypeNode));

        if (isPlaceHolder) {
             color = "";
        } else {
            if (hasDiff[0])
                color = "red";
            else
                color = "#4169E1";
            // selected was set from sel by the super call, and selection overrides both red and
            // the default type color.
            if (selected) {
               color = "white";
            }
        }

        String itemTypeStyle = "<font style='font-style: italic; color: " + color + ";'>";

        // isFirst adds the two-space separator only between parts, so a label with only a type
        // part starts directly with that part.
        boolean isFirst = true;
        
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");

        // name:
        if (nameText != null && !nameText.isEmpty() && 
            itemNameStyle != null && !itemNameStyle.isEmpty()) {
            if( isFirst) {
                isFirst = false;
            } else {
                sb.append( "&nbsp;&nbsp;");
            }
            sb.append(itemNameStyle);           
            sb.append(nameText);
            sb.append("</font>");
        }

        // type:
        if( typeText != null && !typeText.isEmpty()) {
            if( isFirst) {
                isFirst = false;
            } else {
                sb.append( "&nbsp;&nbsp;");
            }
            sb.append(itemTypeStyle);           
            sb.append(typeText);
            sb.append("</font>");
            sb.append(" ");
        }
        setText(sb.toString());

        return comp;
    }
    
    /**
     * Returns the first context found in a depth-first walk of the AST.
     * @param root
     * @return 
     */
    private Context getContext( XQueryASTWrapperNode root) {
        Context ctx = root.getContext();
        if( ctx != null) 
            return ctx;

        // Children are searched in order, each one fully before the next, so with children A and
        // B, a context on a child of A is returned before a context on B.
        for( XQueryASTWrapperNode child : root.getChildren()) {
            ctx = getContext(child);
            if( ctx != null) {
                return ctx;
            }
        }
        return null;
    }
}
