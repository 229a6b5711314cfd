package oracle.xquery.mapper.core.model.util;

import java.util.LinkedList;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Steps of a path through a tree of nodes.
 */
public class PathStep {

    private PathStep() {
    }

    /**
     * The path from the root of the node's tree down to the node.
     */
    public static TreePath toTreePath(TreeNode node) {
        LinkedList<TreeNode> steps = new LinkedList<TreeNode>();
        for (TreeNode step = node; step != null; step = step.getParent()) {
            steps.addFirst(step);
        }
        return new TreePath(steps.toArray());
    }
}
