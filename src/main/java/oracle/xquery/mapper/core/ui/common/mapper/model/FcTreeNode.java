/*
 * Node whose data is a Swing tree node; it can find that node's root by following parent links.
 */
package oracle.xquery.mapper.core.ui.common.mapper.model;

import javax.swing.tree.TreeNode;

/**
 * Object representing the TreeNode
 */

public class FcTreeNode extends FcAbstractNode {
    public FcTreeNode(TreeNode treeNode) {
        super(treeNode);
    }

    public TreeNode getTreeNode() {
        return (TreeNode)getData();
    }

    /**
     * Returns null when no tree node is held; a node with no parent is its own root.
     */
    public TreeNode getRootTreeNode() {
        TreeNode node = getTreeNode();

        if (node == null)
            return null;

        for (; node.getParent() != null; node = node.getParent()) {
            ;
        }

        return node;
    }
}
