/*
 * Searches a generic tree depth-first from a fixed root, getting children from a ChildrenProvider
 * and letting a TreeItemFinder judge each item through process(), which says whether the item fits
 * and whether to descend. The finder's goDown/goUp calls are kept paired around every descent. A
 * Stack holds the current root-to-item chain, and each hit becomes a TreePath. The first-match
 * searches test only the root's descendants, while findAllTreePaths also tests the root itself.
 */
package oracle.xquery.mapper.jdev.api.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.swing.tree.TreePath;

public class FinderProcessor<TreeItem> {
    public FinderProcessor(TreeItem rootTreeItem, ChildrenProvider ip) {
        mRoot = rootTreeItem;
        mIP = ip;
    }



    /**
     * Finders are chained: the stack is not reset between them, so each later finder searches
     * beneath the item the previous one found, and any miss gives null. For example, with finders
     * A then B, B only sees descendants of A's match.
     */
    public TreePath findFirstItem(List<TreeItemFinder> finderList) {
        if (finderList == null || finderList.isEmpty()) return null;
        Stack<TreeItem> locationStack = new Stack<TreeItem>();
        locationStack.push(mRoot);

        for (TreeItemFinder finder: finderList) {
            boolean found = findFirstChild(locationStack, finder, -1);
            if (!found) return null;
        }

        TreePath result = new TreePath(locationStack.toArray());
        return result;
    }

    public TreePath findFirstItem(TreeItemFinder finder) {
        if (finder == null) return null;
        Stack<TreeItem> locationStack = new Stack<TreeItem>();
        locationStack.push(mRoot);

        boolean found = findFirstChild(locationStack, finder, -1);
        if (!found) return null;

        TreePath result = new TreePath(locationStack.toArray());
        return result;
    }

    /**
     * A maxDepth of -1 becomes -2 here and keeps falling, so it never reaches the 0 that checkItem
     * tests, and depth is unlimited.
     */
    private boolean findFirstChild(Stack<TreeItem> locationStack, TreeItemFinder finder, int maxDepth) {
        TreeItem parentObj = locationStack.peek();
        List<TreeItem> children = mIP.getChildren(parentObj);
        // A leaf returns false before goDown, so the finder's level is not changed for items
        // without children.
        if (children == null || children.size() == 0) return false;
        maxDepth--;
        try {
            boolean canGoDown = finder.goDown();
            if (!canGoDown) return false;

            for (TreeItem child : children) {
                locationStack.push(child);
                // On a match the child is left pushed, so the stack ends up holding the full path
                // to the found item.
                if (checkItem(locationStack, finder, maxDepth)) return true;
                locationStack.pop();
            }
        }
        finally {
            // Runs even when goDown refused or a match returned early, so every goDown attempt is
            // matched by one goUp.
            finder.goUp();
        }

        return false;
    }


    public List<TreePath> findAllTreePaths(TreeItemFinder finder) {
        List<TreeItemFinder> finderList = new ArrayList<TreeItemFinder>(1);
        finderList.add(finder);
        return findAllTreePaths(finderList);
    }

    public List<TreePath> findAllTreePaths(List<TreeItemFinder> finderList) {
        if (finderList == null || finderList.isEmpty()) return null;
        ArrayList<List<TreeItem>> foundLocations = new ArrayList<List<TreeItem>>();

        Stack<TreeItem> locationStack = new Stack<TreeItem>();
        locationStack.push(mRoot);

        for (TreeItemFinder finder: finderList) {
            // Push and pop stay balanced inside fillItemsList, so every finder starts again from
            // the root, and all of their hits collect in one list.
            fillItemsList(foundLocations, locationStack, finder, -1, false);
        }

        ArrayList<TreePath> result = new ArrayList<TreePath>();
        for (List<TreeItem> location: foundLocations) {
            TreePath treePath = new TreePath(location.toArray());
            result.add(treePath);
        }
        return result;
    }

    private boolean checkItem(Stack<TreeItem> locationStack, TreeItemFinder finder, int maxDepth)  {
        TreeItem parent = locationStack.peek();
        TreeItemFinder.FindResult fr = finder.process(parent, null);
        if (fr.isFit()) return true;
        if ( maxDepth == 0) return false;

        if (fr.drillDeeper()) {
                return findFirstChild(locationStack, finder, maxDepth);
        }
        return false;
    }



    private void fillItemsList(List<List<TreeItem>> foundLocationsList,
                               Stack<TreeItem> locationStack, TreeItemFinder finder,
                               int maxDepth, boolean lookDeeperIfFound) {
        TreeItem parent = locationStack.peek();
        TreeItemFinder.FindResult fr = finder.process(parent, null);
        if (fr.isFit()) {
            // Records a copy of the stack, because the stack itself keeps changing as the search
            // goes on.
            ArrayList<TreeItem> foundLocation = new ArrayList<TreeItem>(locationStack);
            foundLocationsList.add(foundLocation);
            // With the false passed from findAllTreePaths, nothing below a fitting item is
            // searched.
            if (!lookDeeperIfFound) return;
        }

        if ( maxDepth == 0) return;

        if (fr.drillDeeper()) {
            List<TreeItem> children = mIP.getChildren(parent);
            if (children == null) return;
            maxDepth--;
            try {
                boolean canGoDown = finder.goDown();
                if (!canGoDown) return;
                for (TreeItem child : children) {
                    locationStack.push(child);
                    fillItemsList(foundLocationsList, locationStack, finder, maxDepth, lookDeeperIfFound);
                    locationStack.pop();
                }
            }
            finally {
                finder.goUp();
            }
            return;
        }
    }



    /**
     * Tests only direct children and calls neither goDown nor goUp, so the finder judges them at
     * whatever level it currently holds.
     */
    public TreePath findChild(TreePath parentPath, TreeItemFinder finder) {
        if (finder == null) return null;
        Object parentObj = parentPath.getLastPathComponent();
        List<TreeItem> children = mIP.getChildren(parentObj);
        if (children == null) return null;
        for (TreeItem child : children) {
            TreeItemFinder.FindResult fr = finder.process(child, null);
            if (fr.isFit()) {
                return parentPath.pathByAddingChild(child);
            }
        }
        return null;
    }


    /**
     * Returns an empty list when the parent has no children, but null when no finder is given.
     */
    public List<TreePath> findChildren(TreePath parentPath, TreeItemFinder finder) {
        if (finder == null) return null;
        Object parentObj = parentPath.getLastPathComponent();
        ArrayList<TreePath> result = new ArrayList<TreePath>();
        List<TreeItem> children = mIP.getChildren(parentObj);
        if (children == null) return result;
        for (TreeItem child : children) {
            TreeItemFinder.FindResult fr = finder.process(child, null);
            if (fr.isFit()) {
                TreePath foundChildPath = parentPath.pathByAddingChild(child);
                result.add(foundChildPath);
            }
        }
        return result;
    }


    public static interface ChildrenProvider<TreeItem> {
        public List<TreeItem> getChildren(Object parent);
    }
    /**
     * Starting point of every search except findChild and findChildren, which start from the path
     * they are given.
     */
    protected TreeItem mRoot;
    protected ChildrenProvider mIP;

}
