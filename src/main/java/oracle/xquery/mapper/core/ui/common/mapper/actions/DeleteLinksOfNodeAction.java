package oracle.xquery.mapper.core.ui.common.mapper.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcAbstractNode;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperLink;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperModel;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcTreeNode;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperTreeView;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;

/**
 * Delete links of node action.
 */
public class DeleteLinksOfNodeAction extends AbstractAction {

    public DeleteLinksOfNodeAction(final IMapperGraphicalView graphicalView, final FcMapperTreeView treeView,
                                   int row) {

        super(I18NXQueryUtils.getResource("delete.links.node"));
        _graphicalView = graphicalView;
        _treeView = treeView;
        // The row is stored so getDefaultLinksToRemove can find the node again. It refers to a
        // different node if the tree's rows shift after expanding or collapsing.
        _row = row;

        // getPathForRow returns null for a row outside the displayed range, so an invalid row
        // throws a NullPointerException here.
        TreePath path = treeView.getTree().getPathForRow(row);
        TreeNode node = (TreeNode) path.getLastPathComponent();

        // default model is model collection of FcMapperLinks
        if (!node.isLeaf() && !treeView.getTree().isExpanded(row)) {
        }
        // The enabled state reflects only the links found at construction time.
        setLinksToRemove(getDefaultLinksToRemove());

    }

    /**
     * Gets the default links to remove collection. By default, _linksToRemove is of FcMapperLink model type
     *
     * @return List of FcMapperLinks
     */
    public Collection<FcMapperLink> getDefaultLinksToRemove() {
        // Since UI is common to both source and target tree views, 
        // compute the selected node based on row above and whethere row belongs to source or target tree view. 
        TreePath path = _treeView.getTree().getPathForRow(_row);
        // The same null-path rule applies: _row must still be a displayed row.
        TreeNode node = (TreeNode) path.getLastPathComponent();

        ArrayList<FcMapperLink> linksToRemove = new ArrayList<FcMapperLink>();
        for (final FcMapperLink link : _graphicalView.getMapperModel().getLinks()) {
            // Source endpoints are matched for the source tree and target endpoints for the target
            // tree.
            FcAbstractNode linkNode = _treeView.isSourceType() ? link.getSource() : link.getTarget();

            // Endpoints that are not FcTreeNode instances are never collected.
            if (linkNode instanceof FcTreeNode) {
                // Only links attached directly to this tree node are collected, not links on its
                // descendants.
                if (node.equals(((FcTreeNode) linkNode).getTreeNode()))
                    linksToRemove.add(link);
            }
        }

        return linksToRemove;
    }

    /**
     * Sets the links to remove. The action is enabled only if there is at least one link.
     * 
     * @param linksToRemove Collection of links to remove
     */
    public void setLinksToRemove(Collection<FcMapperLink> linksToRemove) {
        this._linksToRemove = linksToRemove;
        setEnabled((_linksToRemove != null && _linksToRemove.size() > 0));
    }

    /**
     * Set the prompt shown in the delete confirmation dialog.
     * 
     * @param _deletePrompt String
     */
    public void setDeletePrompt(String _deletePrompt) {
        this._deletePrompt = _deletePrompt;
    }

    public void actionPerformed(final ActionEvent e) {
        // The local copy keeps the size check, the contains() calls and the removal all working on
        // one collection.
        Collection<FcMapperLink> linksToRemove = _linksToRemove;
        final int len = linksToRemove.size();
        // Returns silently on an empty collection set through setLinksToRemove. A null collection
        // would throw here.
        if (len == 0) {
            return;
        }

        String actionName = (String) getValue(NAME);
        int result =
            JOptionPane.showConfirmDialog(_graphicalView.getContainer(), _deletePrompt, actionName,
                                          JOptionPane.YES_NO_OPTION);
        if (result != JOptionPane.YES_OPTION)
            return;

        // Hover and selection are cleared first, so refresh never draws state for a removed link.
        if (linksToRemove.contains(_graphicalView.getHoverLink()))
            _graphicalView.setHoverLink(null);
        if (linksToRemove.contains(_graphicalView.getSelectedLink())) {
            _graphicalView.setSelectedLink(null);
        }
            
        deleteLinks(linksToRemove);
        _graphicalView.refresh();

    }

    /**
     * Deletes links present in given links collection. By default, private member _linksToRemove is of FcMapperLink
     * model type.
     * This method can be overridden by subclasses to alter the behavior of the delete action.
     * 
     * @param links Collection of links to remove
     */
    protected void deleteLinks(Collection<FcMapperLink> links) {
        FcMapperModel model = _graphicalView.getMapperModel();
        model.removeLinks(links);
    }

    private IMapperGraphicalView _graphicalView;
    private FcMapperTreeView _treeView;
    private int _row;
    protected Collection<FcMapperLink> _linksToRemove;
    private String _deletePrompt;
}
