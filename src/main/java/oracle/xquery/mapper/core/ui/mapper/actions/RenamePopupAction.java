/*
 * Popup menu action that starts in-place editing of a label in the mapper's target tree. It is
 * enabled only while a tree path is held and the network node passed with it allows direct
 * editing. When invoked, it starts the tree's editor at the stored path. The node decides whether
 * the action is enabled, and the path decides which row is edited.
 */
package oracle.xquery.mapper.core.ui.mapper.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.IDirectEditProvider;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;

public class RenamePopupAction extends AbstractAction {
    
    private IMapperGraphicalView _graphicalView;
    private TreePath _selectedPath;
    private INwNode _selectedNode;

    public RenamePopupAction(IMapperGraphicalView graphicalView, TreePath selectedPath, INwNode selectedNode) {
        super(I18NXQueryUtils.getResource("rename"));
        _graphicalView = graphicalView;
        _selectedPath = selectedPath;
        _selectedNode = selectedNode;
    }

    public INwNode getSelectedNode() {
        return _selectedNode;
    }

    @Override
    public boolean isEnabled() {
        if (!super.isEnabled()) {
            return false;
        }
        if (_selectedPath != null && canDirectEdit(_selectedNode)) {
            return true;
        }
        return  false;
    }

    public void actionPerformed(ActionEvent e) {
        _graphicalView.getTargetTreeView().getTree().startEditingAtPath(_selectedPath);
    }

    /**
     * Static so that callers can test a node without building the action; null or a node that is
     * not an IDirectEditProvider gives false, otherwise the node's own answer is returned.
     */
    public static boolean canDirectEdit(INwNode nodeCorrespondingToTreeNode) {
        if (nodeCorrespondingToTreeNode != null &&
            nodeCorrespondingToTreeNode instanceof IDirectEditProvider) {
            return ((IDirectEditProvider) nodeCorrespondingToTreeNode).canDirectEdit();
        }
        return false;
    }
}
