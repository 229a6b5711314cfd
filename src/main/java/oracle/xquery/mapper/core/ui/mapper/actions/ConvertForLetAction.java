/*
 * Turns a for clause into a let clause, or a let clause into a for clause, and commits the
 * resulting code changes. The label is chosen once in the constructor from the node's kind at that
 * time. It is never updated afterwards, so it keeps its wording after the clause is toggled.
 */
package oracle.xquery.mapper.core.ui.mapper.actions;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetClause;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;

/**
 * Action to toggle the for/let clause type.
 */
public class ConvertForLetAction extends AbstractAction {
    private static final long serialVersionUID = 0l;

    private ForLetClause _node = null;
    private INetworkEditor _editor = null;
    private ICommandProcessor _cmdStack;

    public ConvertForLetAction(ForLetClause node, INetworkEditor editor,
                               ICommandProcessor cmdStack) {
        _node = node;
        _editor = editor;
        _cmdStack = cmdStack;
        // The label names the kind being converted to: a for clause offers conversion to let, and
        // anything else offers conversion to for.
        String convertName =
            _node.isForClause() ? I18NXQueryUtils.getResource("convert.to.let.clause") :
                                  I18NXQueryUtils.getResource("convert.to.for.clause");
        putValue(NAME, convertName);
    }

    /**
     * Toggles the clause between for and let and commits the resulting changes.
     *
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
        // The node's own editor computes the toggle; _editor only commits the changes, together
        // with the command processor given at construction.
        List<CodeChange> changes = _node.getEditor().toggleForLet();
        _editor.commitChanges(_cmdStack, changes);
    }
}
