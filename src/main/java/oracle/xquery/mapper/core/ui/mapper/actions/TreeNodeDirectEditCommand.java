/*
 * Undoable command that applies a direct edit typed into a tree node's label. setNode must be
 * called before canExecute or execute, since the constructor does not take the node. canExecute
 * asks the node for the edit as a trial and treats a null list as refusal. execute asks again and
 * commits through the network editor, keeping the list only when the commit succeeds. Only a kept
 * list enables canUndo and undo.
 */
package oracle.xquery.mapper.core.ui.mapper.actions;

import java.util.List;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.IDirectEditProvider;
import oracle.xquery.mapper.core.ui.common.commands.IUndoableCommand;

public class TreeNodeDirectEditCommand implements IUndoableCommand {
    
    private INwNode _node;
    private INetworkEditor _editor;
    private String _treeNodeValue;
    private List<CodeChange> _executedChanges = null;

    public TreeNodeDirectEditCommand(INetworkEditor editor, String labelText) {
        this._treeNodeValue = labelText;
        this._editor = editor;
    }
    
    public List<CodeChange> execute() {
        // Casts without a check, so execute depends on canExecute having accepted the node; if the
        // commit fails, the method returns null.
        List<CodeChange> changes = ((IDirectEditProvider)_node).doDirectEdit(_treeNodeValue);
        if (_editor.commitChanges(null, changes)) {
            // save for possible undo
            _executedChanges = changes;
        }
        return _executedChanges;
    }

    public boolean canUndo() {
        return _executedChanges != null;
    }

    public void undo() {
        _editor.undoChanges(_executedChanges);
    }

    public boolean canExecute() {
        if (_node == null) {
            return false;
        }
        if (_node instanceof IDirectEditProvider) {
            // doDirectEdit runs here as well as in execute, so the list produced by this check is
            // discarded.
            return ((IDirectEditProvider)_node).doDirectEdit(_treeNodeValue) != null;
        }
        return false;
    }

    public void setNode(INwNode node) {
        this._node = node;
    }
}
