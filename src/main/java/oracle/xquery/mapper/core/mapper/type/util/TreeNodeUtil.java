package oracle.xquery.mapper.core.mapper.type.util;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Utility class with some useful static methods related to tree nodes.
 */
public class TreeNodeUtil {

    /**
     * Returns new <code>TreePath</code> with first <code>n</code> items from the given path cut.
     * If number of tree path items is less than or equal to <code>n</code>
     * or <code>path</code> is <b>null</b>
     *, then <code>null</code> will be returned.
     *
     * @param path <code>TreePath</code>
     * @param n number of items to cut
     * @return can be <code>null</code>
     */
    public static TreePath cutFirstItems(TreePath path, int n) {
        // A TreePath cannot be empty, so cutting every item yields null rather than a path. For
        // example, [A, B, C] with n=3 gives null, and with n=1 gives [B, C].
        if ((path == null) || (path.getPathCount() <= n))
            return null; //path doesn't contain enough items
        // Reached only when the path is longer than n, so a negative n also returns the path
        // unchanged.
        if (n <= 0)
            return path; //no items to cut

        Object[] remainingPathArr = new Object[path.getPathCount() - n];
        for (int i = n; i < path.getPathCount(); i++)
            remainingPathArr[i-n] = path.getPathComponent(i);
        return new TreePath(remainingPathArr);
    }

    /**
     * Convenience method to cut the first item of the given tree path
     * 
     * @see #cutFirstItems(javax.swing.tree.TreePath, int n)
     * @param path <code>TreePath</code>
     * @return can return <code>null</code>
     */
    public static TreePath cutFirstItem(TreePath path) {
        return cutFirstItems(path, 1);
    }

    /**
     * Appends new 'first' items to the given <code>TreePath</code> and returns the result.
     * E.g. appendFirstItems([A], [B, C, D]) = [A, B, C, D].
     * 
     * @param newFirst new first item for <code>path</code>
     * @param path <code>TreePath</code> to be modified/extended
     * @return <code>newFirst</code> prepended to <code>path</code>
     */
    public static TreePath appendFirstItems(Object newFirst, TreePath path) {
        // Unlike cutFirstItems, path must not be null here.
        Object[] newPathArr = new Object[path.getPathCount() + 1];
        newPathArr[0] = newFirst;
        for (int i = 0; i < path.getPathCount(); i++)
            newPathArr[i+1] = path.getPathComponent(i);
        return new TreePath(newPathArr);
    }

    /**
     * Returns <code>true</code> if the given <code>path</code> may be used for the given <code>root</code>
     * TreeNode. In other words, tree traversal given by <code>path</code> comprises only children
     * from the root <code>treeNode</code> (and subtrees of children). Otherwise <code>false</code> will be returned.
     *
     * @param root TreeNode
     * @param path <code>TreePath</code> which we want to evaluate
     * @return result
     */
    public static boolean pathCanBeResolved(TreeNode root, TreePath path) {
        //TODO: this method could be implemented more efficiently even if we could not request parents from children
        //directly through TreeNode interface, for instance by caching per tree navigation so far
        Object[] pathElements = path.getPath();

        Vector rootVector = new Vector();
        rootVector.add(root);

        // The walk starts from an enumeration holding only root, so the first path element must
        // equal root itself.
        Enumeration childrenEnum = rootVector.elements();
        for (Object pathElement : pathElements) {
            // Every path element is cast to TreeNode; other element types fail here.
            Object foundMatchingChild = foundPathElementInChildren(childrenEnum, (TreeNode)pathElement);
            if (foundMatchingChild == null)
                return false;
            // Descends into the matched node from the tree, not the path element, so the next step
            // searches the tree's own children.
            childrenEnum = ((TreeNode)foundMatchingChild).children();
        }

        return true;
    }

    /**
     * This is a helper method for <code>pathCanBeResolved</code>. Note that possible parent properties of treeNodes are
     * (and are expected to be) ignored.
     * 
     * @see #pathCanBeResolved(javax.swing.tree.TreeNode, javax.swing.tree.TreePath)
     * @param children <code>Enumeration</code> of <code>Objects</code> implementing <code>TreeNode</code> interface
     * @param pathElement we are trying to find equal among <code>children</code>
     * @return found <code>Object</code> equal to <code>pathElement</code> or <code>null</code>
     */
    private static Object foundPathElementInChildren(Enumeration children, TreeNode pathElement) {
        while (children.hasMoreElements()) {
            Object child = children.nextElement();
            // Equality is decided by the path element's equals(), and the first equal child wins
            // if several match.
            if (pathElement.equals(child))
                return child;
        }
        return null; //could not find pathElement among children
    }
}
