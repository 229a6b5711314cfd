package oracle.xquery.mapper.jdev.api.impl;

import javax.swing.tree.TreePath;

import oracle.xml.xquery.compiler.parser.XQueryAST;

/**
 * This helper class is used to find sub-AST in an AST with specified path of nodes.
 * The specified path consists of token types of nodes, one type per level below the root.
 */
public class AstPathFinder extends TreeItemFinder.AbstractTreePathFinder<XQueryAST, Integer>{
    /**
     * Type path to find MAIN body in an XQuery
     */
    public static final Integer[] MAIN_BODY_PATH = new Integer[] {314, 341};
    /**
     * Type path to find prolog in an XQuery
     */
    public static final Integer[] PROLOG_PATH = new Integer[] {314, 338};

    /**
     * Finds first matching node in specified AST path.
     * This helper method is based on AstPathFinder and AstFinderProcessor capabilities
     * @param root root node of AST tree
     * @param nodeTypePath type path of a node, which is subject to finding
     * @return found AST or null, if not found
     *
     * @see AstFinderProcessor
     * @see AstPathFinder
     */
    public static XQueryAST findAstByTypePath(XQueryAST root, Integer[] nodeTypePath) {
        // A new finder is created per call, because its step index is per-search state read by
        // process().
        AstPathFinder finder = new AstPathFinder(nodeTypePath);
        AstFinderProcessor fProcessor = new AstFinderProcessor(root);
        // findFirstItem never tests the root itself, so the first entry of nodeTypePath must match
        // a child of root.
        TreePath path = fProcessor.findFirstItem(finder);
        if (path != null) {
            Object astObj = path.getLastPathComponent();
            assert astObj instanceof XQueryAST;
            return  XQueryAST.class.cast(astObj);
        }
        return null;
    }

    /**
     * Constructs finder with specified path of AST
     * @param stepPath path to find in AST
     */
    public AstPathFinder(Integer[] stepPath) {
        super();
        mStepPath = stepPath;
    }

    @Override
    public TreeItemFinder.FindResult process(XQueryAST treeItem, TreeItemFinder.FindResult result) {
        boolean isFound = false;
        boolean drillDeeper = false;
        // Past the last step nothing can match, so deeper nodes are neither fit nor explored.
        if (mStepIndex < mStepPath.length) {
            int soughtItemType = mStepPath[mStepIndex];
            int childType = treeItem.getType();
            if (soughtItemType == childType) {
                isFound = true;
                // A match on an earlier step asks for descent; only a match on the final step
                // counts. For {314, 341}, a 314 node drills deeper and a 341 node below it is the
                // result.
                drillDeeper = isFound && (mStepIndex < (mStepPath.length - 1));
            }
        }

        // A node that does not match its step gets neither flag, so its whole subtree is skipped.
        boolean isFit = isFound && !drillDeeper;

        // A passed-in result object is reused and overwritten instead of allocating a new one.
        if (result == null) {
            return new TreeItemFinder.FindResult(isFit, drillDeeper);
        } else {
            result.setFit(isFit);
            result.setDrillDeeper(drillDeeper);
            return result;
        }
    }
}
