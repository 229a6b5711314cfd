/*
 * Edits a tree node's label in place with one text field and turns a real change into a
 * direct-edit command that the graphical view's command processor runs. isCellEditable records the
 * selected path and its network node, and stopCellEditing reads those fields later, so an edit
 * only works after isCellEditable has approved it. Pressing Enter in the field commits the edit.
 * If the text is unchanged, or the command refuses, the edit ends or stays open without running
 * anything.
 */
package oracle.xquery.mapper.core.ui.mapper.views;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperTreeView;
import oracle.xquery.mapper.core.ui.mapper.actions.RenamePopupAction;
import oracle.xquery.mapper.core.ui.mapper.actions.TreeNodeDirectEditCommand;
import oracle.xquery.mapper.core.ui.mapper.model.XQueryMapperModel;

class MapperTreeCellEditor extends AbstractCellEditor implements TreeCellEditor
{
    private FcMapperTreeView _treeView;
    private JTextField _textField;

    /**
     * Set by isCellEditable from the tree selection and read by stopCellEditing; both fields are
     * cleared at the start of every editability check.
     */
    private TreePath _selectedPath;
    private INwNode _selectedNode;

    public MapperTreeCellEditor(FcMapperTreeView treeView)
    {
        super();
        _treeView = treeView;
        _textField = new JTextField();
        // Uses the look-and-feel's tree editor border so the field looks like the default Swing
        // tree editor.
        _textField.setBorder(UIManager.getBorder("Tree.editorBorder"));
        // Enter in the field fires an action event, which commits the edit the same way a
        // tree-driven stop does.
        _textField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                stopCellEditing();
            }
        });
    }

    public Object getCellEditorValue()
    {
        return _textField.getText();
    }

    public boolean stopCellEditing()
    {
        Object originalValue = _selectedPath.getLastPathComponent();
        // The value is read through whatever editor the tree has installed, not from _textField
        // directly.
        Object input = _treeView.getTree().getCellEditor().getCellEditorValue();
        boolean isOk = false;

        if (input != null)
        {
            // A change counts only when the input differs from the node by equals and also after
            // both texts are trimmed; for a node shown as "Order", the input " Order " is treated
            // as no change and editing simply ends.
            if (!input.equals(originalValue)
                    && ((originalValue == null)
                            || !input.toString().trim().equals(originalValue.toString().trim())))
            {
                isOk = true;
            }
        }
        if (isOk)
        {
            INetworkEditor networkEditor =
                    ((XQueryMapperModel) _treeView.getMapperModel()).getNetworkEditor();
            TreeNodeDirectEditCommand cmd = new TreeNodeDirectEditCommand(networkEditor, input.toString());
            cmd.setNode(_selectedNode);

            // If the command cannot execute, the method falls through to return false and editing
            // stays active.
            if (cmd.canExecute())
            {
                // Listeners are told editing stopped before the command runs; if that stop is
                // refused, nothing is executed.
                if (! fireStopCellEditing())
                {
                    return false;
                }
                _treeView.getGraphicalView().getCommandProcessor().execute(cmd);
                return true;
            }
        }
        else
        {
            return fireStopCellEditing();
        }
        return false;
    }

    /**
     * Runs AbstractCellEditor's stop notification and treats a ClassCastException from it as a
     * successful stop.
     */
    private boolean fireStopCellEditing()
    {
        try
        {
            return super.stopCellEditing();
        }
        catch (ClassCastException cce)
        {
            // Ignored; getCellEditorValue() is used as the value.
            return true;
        }
    }

    // implements javax.swing.tree.TreeCellEditor
    public boolean isCellEditable(EventObject anEvent)
    {
        // Clearing first means a refused check leaves no node from an earlier edit behind.
        _selectedPath = null;
        _selectedNode = null;

        if (super.isCellEditable(anEvent))
        {
            // Uses the tree's current selection rather than the event location, so the edited row
            // is the selected one.
            _selectedPath = _treeView.getTree().getSelectionPath();
            _selectedNode =
                    ((XQueryMapperView) _treeView.getGraphicalView()).getNwNodeForTreePath(_selectedPath, false);

            // Editing needs both a selection and RenamePopupAction's approval of the node found
            // for it.
            if (_selectedPath != null && RenamePopupAction.canDirectEdit(_selectedNode))
            {
                return true;
            }
        }
        return false;
    }

    public Component getTreeCellEditorComponent
            (JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row)
    {

        // Starts the field with the text JTree produces for the node, with focus flag false.
        String stringValue = tree.convertValueToText(value, isSelected, expanded, leaf, row, false);
        _textField.setText(stringValue);
        return _textField;
    }
}
