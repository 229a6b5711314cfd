/*
 * Renders each source-tree node as an HTML label with an icon, but only for XQuery tree type nodes
 * under an XQueryMapperModel; any other value keeps the default rendering from
 * DefaultTreeCellRenderer. A tree root is shown as a variable, "$name as type", with a function or
 * parameter icon chosen from the network node bound to that tree type. Other nodes show their name
 * label followed by their type label. getVariableNodeOfTypeNode finds that network node and keeps
 * the network's node collection between calls, so the renderer holds lookup state across cells.
 */
package oracle.xquery.mapper.core.ui.mapper.views;

import java.awt.Component;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import oracle.xml.xquery.types.XQueryTypeChangedItemNode;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.mapper.network.INetwork;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetExpr;
import oracle.xquery.mapper.core.mapper.network.nodes.ReferableNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ReferringNode;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.impl.XQTreeTypeNode;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperModel;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperTreeView;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;
import oracle.xquery.mapper.core.ui.mapper.MapperConstants;
import oracle.xquery.mapper.core.ui.mapper.model.XQueryMapperModel;
import oracle.xquery.mapper.core.ui.mapper.util.TreeNodeUtils;

public class SourceTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * Hex color for the italic type text of unselected rows; selected rows use white instead.
     */
    private String TYPE_COLOR = "#4169E1";
    private FcMapperTreeView _treeView;

    /**
     * Network whose node collection is held in _cachedNodes; it is compared by identity on each
     * lookup to decide whether to fetch the nodes again.
     */
    private INetwork _cachedNetwork;
    private Collection<? extends INwNode> _cachedNodes;

    public SourceTreeCellRenderer(FcMapperTreeView treeView) {
        _treeView = treeView;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
                                                  int row, boolean hasFocus) {

        Component comp = super.getTreeCellRendererComponent(tree,
                                                            value, sel,
                                                            expanded, leaf, row,
                                                            hasFocus);

        // Values that are not XQuery tree type nodes, and models that are not an
        // XQueryMapperModel, keep the plain label and icon set by the super call.
        if (!(value instanceof IXQTreeTypeNode)) {

            return comp;
        }

        FcMapperModel _model = _treeView.getMapperModel();
        if (!(_model instanceof XQueryMapperModel)) {

            return comp;
        }

        IXQTreeTypeNode typeNode = (IXQTreeTypeNode)value;

        // The default folder or leaf icon is cleared first, so a non-root node for which
        // TreeNodeUtils returns no icon ends up with none.
        setIcon(null);
        if (typeNode.isTreeRoot()) {
            // A root gets the function icon only when its bound node is a for/let expression whose
            // right-hand side is a function call; a null node, or any other case, falls back to
            // the parameter icon.
            INwNode inode = getVariableNodeOfTypeNode(typeNode);
            if (inode != null && inode.getNodeType() == INwNode.NodeType.FOR_LET_EXPR &&
                ((ForLetExpr) inode).getRHSExprNode().getNodeType() == INwNode.NodeType.FUNCTION_CALL) {
                setIcon(FcUIHelper.getIcon(MapperConstants.IMG_INPUT_SRC_FUNCTION));
            } else {
                setIcon(FcUIHelper.getIcon(MapperConstants.IMG_INPUT_SRC_PARAMETER));
            }
        } else {

            Icon icon = TreeNodeUtils.getTreeIconFor(typeNode);

            if (icon != null) {

                setIcon(icon);
            }
        }

        XQueryMapperModel model = (XQueryMapperModel)_model;
        INwNode rootNwNode = model.getRootNode();
        Context context = rootNwNode == null ? null : rootNwNode.getContext();
        String typeColor = TYPE_COLOR;

        // selected was just set from sel by the super call, so this follows the current row's
        // selection.
        if (selected) {
           typeColor = "white";
        }

        StringBuilder sb = new StringBuilder();

        // Each branch writes the name first and then closes a font tag; the matching opening tag
        // is prepended at setText, with a yellow background only when the row is unselected and
        // highlighted.
        if (typeNode.isTreeRoot()) {
            INwNode inode = getVariableNodeOfTypeNode(typeNode);
            // A referring node is replaced by its parent, and the "$name as type" form is written
            // only if the result is a ReferableNode.
            if (inode instanceof ReferringNode) {
                inode = inode.getParent();
            }
            if (inode instanceof ReferableNode) {
                String typeName = null;

                typeName = TreeNodeUtils.getNameLabel(typeNode, context);

                // When the prime type node is a type-changed item, the label is built from its
                // effective type node plus the root's quantifier string instead of from the root
                // node itself.
                if ((Object) typeNode.getType().primeTypeNode() instanceof XQueryTypeChangedItemNode) {
                    typeName = TreeNodeUtils.getNameLabel(new XQTreeTypeNode(typeNode.getType().primeTypeNode().effectiveTypeNode()), context) +
                               TreeNodeUtils.getQuantifierString(typeNode);
                }

                sb.append("$");
                sb.append(((ReferableNode)inode).getVariableName().toString());
                sb.append("</font>&nbsp;&nbsp;<font style='font-style: italic; color: ");
                sb.append(typeColor);
                sb.append(";'>");
                sb.append("as");
                sb.append("&nbsp;");
                sb.append(typeName);
                sb.append("</font>");
            } else {
                sb.append("<non-ReferableNode>");
                sb.append(TreeNodeUtils.getNameLabel(typeNode, context));
            }
        } else {

            // A node with no parent is labeled "src root" and gets empty type text.
            String nameText = (typeNode.getParent() == null ?
                               "src root" :
                               TreeNodeUtils.getNameLabel(typeNode, context));

            String typeText = (typeNode.getParent() == null ?
                               "" :
                               TreeNodeUtils.getTypeLabel(typeNode));

            sb.append(nameText);
            sb.append("</font>&nbsp;&nbsp;<font style='font-style: italic; color: ");
            sb.append(typeColor);
            sb.append(";'>");
            sb.append(typeText);
        }

        String highlightBgColorStyle = ((sel ||
                                        !((IXQTreeTypeNode)value).isHighlight()) ?
                                        "<font>" :
                                        "<font style='background-color: yellow'>");

        setText("<html>" + highlightBgColorStyle + sb.toString());

        return comp;
    }

    /**
     * Returns the first network node whose tree type is this exact type node, compared by identity
     * rather than equality, and that is a ReferableNode or ReferringNode. It returns null when
     * nothing matches or the model has no network. The node collection is fetched again only when
     * getNetwork returns a different network instance than on the previous call.
     */
    private INwNode getVariableNodeOfTypeNode(ITreeTypeNode typeNode) {
        INetwork network = ((XQueryMapperModel)_treeView.getMapperModel()).getNetwork();
        if (network != _cachedNetwork) {
            _cachedNetwork = network;
            _cachedNodes = (network == null) ? null : network.getNodes();
        }
        if (_cachedNodes == null) {
            return null;
        }
        for (INwNode node : _cachedNodes) {
            if (node.getTreeType() == typeNode) {
                if (node instanceof ReferableNode || node instanceof ReferringNode) {
                    return node;
                }
            }
        }
        return null;
    }
}
