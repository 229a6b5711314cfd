package oracle.xquery.mapper.core.ui.common.mapper.layout;

import oracle.xquery.mapper.core.ui.mapper.model.functionstree.ITransformationNodeModel;
import oracle.xquery.mapper.core.ui.mapper.model.functionstree.TransformationsTree;

/**
 * Layout object for an array of FunctionsTree objects
 */

public class FunctionsTreeLayout {
    // Horizontal and vertical spacing in pixels
    private int m_spaceX;
    private int m_spaceY;
    private int m_gridX;
    private int m_gridY;

    // Array of FunctionsTree objects to be layed out
    private TransformationsTree[] m_trees;

    // Calculated total width and height
    private int m_width;
    private int m_height;

    // Constructor
    public FunctionsTreeLayout(TransformationsTree[] trees, int gridX, int gridY, int spaceX, int spaceY) {
        // The layout is computed right here, so getWidth and getHeight are final once construction
        // returns. The trees array and its elements must be non-null.
        m_trees = trees;
        m_gridX = gridX;
        m_gridY = gridY;
        m_spaceX = spaceX;
        m_spaceY = spaceY;
        m_width = 0;
        m_height = 0;
        doLayout();
    }

    // Get the total width of the set of trees after layout
    public int getWidth() {
        return m_width;
    }

    // Get the total height of the set of trees after layout
    public int getHeight() {
        return m_height;
    }

    // Perform the layout
    private void doLayout() {
        // First find the maximum tree depth in the set
        int maxDepth = getMaxDepth();
        // Layout each tree in the set
        for (int i = 0; i < m_trees.length; i++) {
            doTreeLayout(m_trees[i], maxDepth);
        }
    }

    // Get the maximum depth of the set of trees
    private int getMaxDepth() {
        int depth = 0;
        for (TransformationsTree _tree : m_trees) {
            depth = Math.max(depth, _tree.getDepth());
        }
        return depth;
    }

    /**
     * Each tree is shifted right by (maxDepth - levels) steps so that all roots share one x. With
     * spaceX 10 and gridX 20 (step 30), a depth-2 tree in a depth-3 set gets offsetX 30, and its
     * root x = 30 + 60 - 20 = 70. That matches the depth-3 root at 0 + 90 - 20. Trees stack
     * downward in array order, because m_height is read before being increased.
     */
    private void doTreeLayout(TransformationsTree tree, int maxDepth) {
        int levels = tree.getDepth();
        int positions = tree.getWidth();
        calculateLocations(tree.getRootNode(), levels, (maxDepth - levels) * (m_spaceX + m_gridX), m_height);
        // Expand total width if this tree is wider than any so far
        m_width = Math.max(m_width, levels * (m_spaceX + m_gridX) + m_spaceX);
        // Increase total height to include this tree
        m_height += positions * (m_spaceY + m_gridY) + m_spaceY;
    }

    @SuppressWarnings("all")
    // Recursive algorithm to set location coordinates for all the nodes of a tree
    private void calculateLocations(ITransformationNodeModel node, int levels, int offsetX, int offsetY) {
        // Only the root (level 0) is placed here. Every other node is placed by its parent's loop.
        // Higher levels get smaller x, so the root sits rightmost and the deepest level lands at
        // offsetX + m_spaceX.
        if (node.getLevel() == 0) {
            node.setNodeX(offsetX + levels * (m_spaceX + m_gridX) - m_gridX);
            node.setNodeY(offsetY + node.getPosition() * (m_spaceY + m_gridY) - m_gridY);
        }
        for (ITransformationNodeModel child : node.getChildren()) {
            child.setNodeX(offsetX + (levels - child.getLevel()) * (m_spaceX + m_gridX) - m_gridX);
            child.setNodeY(offsetY + child.getPosition() * (m_spaceY + m_gridY) - m_gridY);
            // Recurse down the tree until all nodes are done
            calculateLocations(child, levels, offsetX, offsetY);
        }
    }
}
