/*
 * Reveals and selects, in both mapper trees, every node that is an end of a model link. Each
 * link's source and target tree paths are sorted into a source list or a target list by comparing
 * the path's root with the model's source root. Each list is then expanded in its tree, selected
 * as a whole, and the tree scrolls to the topmost revealed row.
 */
package oracle.xquery.mapper.core.ui.common.mapper.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperLink;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcTreeNode;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperTreeView;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;

public class ShowAllLinkedNodesAction extends AbstractAction {

	public ShowAllLinkedNodesAction(final IMapperGraphicalView graphicalView) {
		super(I18NXQueryUtils.getResource("reveal.all.nodes"));
		_graphicalView = graphicalView;
	}

	public void actionPerformed(ActionEvent e) {

		// Reveal nodes on both source and target tree which are currently linked to one or more shown links
		ArrayList<TreePath> srcTreePaths = new ArrayList<TreePath>();
		ArrayList<TreePath> tgtTreePaths = new ArrayList<TreePath>();
		
		for (final FcMapperLink link : _graphicalView.getMapperModel().getLinks()) {
			
			TreePath path = FcMapperTreeView.getPath(((FcTreeNode)link.getSource()).getTreeNode());
			// The root is the first path component; a null or empty path yields null, which lands
			// in the target list unless the source root is also null.
			Object pathRoot = (path!=null) && (path.getPathCount() > 0) ? path.getPathComponent(0) : null;
			// Reference comparison classifies by tree identity, so an endpoint is sorted by where
			// it lives, not by which end of the link it is.
			if (_graphicalView.getMapperModel().getSourceRoot() == pathRoot) {
				srcTreePaths.add(path);
			} else {
				tgtTreePaths.add(path);
			}
			// The target end is classified the same way, so one link can add two paths to the same
			// list.
			path = FcMapperTreeView.getPath(((FcTreeNode)link.getTarget()).getTreeNode());
			pathRoot = (path!=null) && (path.getPathCount() > 0) ? path.getPathComponent(0) : null;
			if (_graphicalView.getMapperModel().getSourceRoot() == pathRoot) {
				srcTreePaths.add(path);
			} else {
				tgtTreePaths.add(path);
			}
		}
		
		// Source Tree
		JTree srcTree = _graphicalView.getSourceTreeView().getTree();
		TreePath topSrcPath = revealTreePaths(srcTreePaths, srcTree);

		// Replaces any previous selection in the tree with all collected paths.
		srcTree.setSelectionPaths(srcTreePaths.toArray(new TreePath[srcTreePaths.size()]));
		// Scrolls to the path with the smallest y, so the first linked row is in view.
		srcTree.scrollPathToVisible(topSrcPath);
		
		// Target Tree
		JTree tgtTree = _graphicalView.getTargetTreeView().getTree();

		TreePath topTgtPath = revealTreePaths(tgtTreePaths, tgtTree);

		tgtTree.setSelectionPaths(tgtTreePaths.toArray(new TreePath[tgtTreePaths.size()]));
		tgtTree.scrollPathToVisible(topTgtPath);
	}
	
	/**
	 * Makes each path visible and expanded, then keeps the one whose row lies highest on screen;
	 * e.g. rows at y 120 and then 40 leave the y 40 path as the result.
	 */
	private TreePath revealTreePaths(ArrayList<TreePath> paths, JTree tree) {
		TreePath topPath = null;
		for (TreePath path:paths) {
			tree.makeVisible(path);
			tree.expandPath(path);
			// Paths without bounds (not shown) are never chosen. The kept path's bounds are
			// re-read on each pass, since later expansions can move rows.
			if ((tree.getPathBounds(path)!=null) && ((topPath==null) || (tree.getPathBounds(topPath).y>tree.getPathBounds(path).y))) {
				topPath = path;
			}
		}
		// Null when no path had bounds, including an empty list.
		return topPath;
	}

	private IMapperGraphicalView _graphicalView;
}
