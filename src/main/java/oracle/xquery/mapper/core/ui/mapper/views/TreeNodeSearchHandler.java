/*
 * Finds and steps through nodes whose name label contains a search string, across the source and
 * target trees of a mapper graphical view. doSearch clears old state, then walks both trees
 * depth-first with a visitor that sets each node's highlight and records the tree paths of
 * matching nodes in visiting order, source tree first. revealNextMatch and revealPrevMatch move a
 * wrapping index over those paths and then select, expand and scroll to the match in the tree it
 * belongs to. The match list, the index and the last search text are shared state that clearSearch
 * resets.
 */
package oracle.xquery.mapper.core.ui.mapper.views;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import oracle.xquery.mapper.core.common.util.FcStrUtil;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.model.util.PathStep;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;
import oracle.xquery.mapper.core.ui.mapper.util.TreeNodeUtils;

public class TreeNodeSearchHandler implements XQuerySearchListener.ISearchHandler
{
    public TreeNodeSearchHandler(IMapperGraphicalView graphicalView)
    {
        _graphicalView = graphicalView;

        _matchedPaths = new ArrayList<TreePath>();
        _currentPathIdx = -1;
        _lastSearchText = null;
    }

    /**
     * Does nothing while the index is -1, which is its value whenever there are no matches.
     */
    private void revealTreePath()
    {
        if (_currentPathIdx >= 0)
        {
            TreePath path = _matchedPaths.get(_currentPathIdx);
            JTree srcTree = _graphicalView.getSourceTreeView().getTree();
            JTree tgtTree = _graphicalView.getTargetTreeView().getTree();

            // turn off listening before we set paths in the trees.
            _graphicalView.getSelectionManager().setListening(false);
            srcTree.clearSelection();
            tgtTree.clearSelection();
            // A path belongs to the tree whose model root is the same object as the path's first
            // component; any other path is shown in the target tree.
            JTree tree = (srcTree.getModel().getRoot() == path.getPathComponent(0)) ?
                srcTree :
                tgtTree;
            tree.makeVisible(path);
            tree.setSelectionPath(path);
            // Listening is restored before scrolling, so only the clear and select steps are
            // hidden from the selection manager.
            _graphicalView.getSelectionManager().setListening(true);
            tree.scrollPathToVisible(path);
        }
    }

    public int revealNextMatch()
    {
        _currentPathIdx++;
        if (_currentPathIdx >= _matchedPaths.size())
        {
            // Wraps past the end: with 3 matches, index 2 becomes 3 and then 0; with no matches,
            // Math.min(0, -1) gives -1 and nothing is revealed.
            _currentPathIdx = Math.min(0, _matchedPaths.size() - 1);
        }
        revealTreePath();
        return _currentPathIdx;
    }

    public int revealPrevMatch()
    {
        _currentPathIdx--;
        if (_currentPathIdx < 0)
        {
            // Wraps to the last match; on an empty list this yields -1, so nothing is revealed.
            _currentPathIdx = _matchedPaths.size() - 1;
        }
        revealTreePath();
        return _currentPathIdx;
    }

    public void clearSearch()
    {
        _matchedPaths.clear();
        _currentPathIdx = -1;
        _lastSearchText = null;
        visitNodes(new HighlightRemover());
    }

    public int doSearch(String text)
    {
        // Clearing first removes every highlight and resets the index to -1, so a blank query
        // returns 0 and the first revealNextMatch after a search lands on match 0.
        clearSearch();

        if (!FcStrUtil.isBlank(text))
        {
            _lastSearchText = text.trim();
            visitNodes(new MatchHighlighter(_lastSearchText));
        }

        return getMatchedCount();
    }

    public String getLastSearchText()
    {
        return _lastSearchText;
    }

    public int getMatchedCount()
    {
        return _matchedPaths.size();
    }

    private void visitNodes(INodeVisitor visitor)
    {
        JTree srcTree = _graphicalView.getSourceTreeView().getTree();
        // A tree is skipped when its model is null or its root is not a TreeNode.
        if (srcTree.getModel() != null &&
            srcTree.getModel().getRoot() instanceof TreeNode)
        {
            visitNodes(srcTree, (TreeNode) srcTree.getModel().getRoot(), visitor);
        }
        JTree tgtTree = _graphicalView.getTargetTreeView().getTree();
        if (tgtTree.getModel() != null &&
            tgtTree.getModel().getRoot() instanceof TreeNode)
        {
            visitNodes(tgtTree, (TreeNode) tgtTree.getModel().getRoot(), visitor);
        }
    }

    private void visitNodes(JTree tree, TreeNode node, INodeVisitor visitor)
    {
        // Only mapper type nodes are visited, but the children of any node are still descended,
        // parent before children.
        if (node instanceof IXQTreeTypeNode)
        {
            IXQTreeTypeNode xqNode = (IXQTreeTypeNode) node;
            visitor.visit(tree, xqNode);
        }
        Enumeration<?> e = node.children();
        while (e.hasMoreElements())
        {
            TreeNode child = (TreeNode) e.nextElement();
            visitNodes(tree, child, visitor);
        }
    }

    private interface INodeVisitor
    {
        public void visit(JTree tree, IXQTreeTypeNode node);
    }
    private class HighlightRemover implements INodeVisitor
    {
        public void visit(JTree tree, IXQTreeTypeNode node)
        {
            node.setHighlight(false);
            tree.repaint();
        }
    }
    private class MatchHighlighter implements INodeVisitor
    {
        public MatchHighlighter(String text)
        {
            this.text = text;
        }
        public void visit(JTree tree, IXQTreeTypeNode node)
        {
            String nameLabel = TreeNodeUtils.getNameLabel(node);
            // Case-insensitive substring test, so "Addr" matches a label "shipAddress".
            boolean match =
                nameLabel.toLowerCase().contains(text.toLowerCase());
            // Every visited node gets its highlight set, which also clears it on nodes that do not
            // match.
            node.setHighlight(match);
            TreePath path = PathStep.toTreePath(node);
            tree.repaint();
            if (match)
            {
                _matchedPaths.add(path);
            }
        }
        private final String text;
    }

    private IMapperGraphicalView _graphicalView;
    private String _lastSearchText;
    private ArrayList<TreePath> _matchedPaths;
    /**
     * -1 means no match is current.
     */
    private int _currentPathIdx;
}
