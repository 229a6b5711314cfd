package oracle.xquery.mapper.core.ui.common.commands;

/**
 * SimpleCommandProcessor redoes such a command by calling execute again.
 */
public interface IUndoableCommand extends IExecutableCommand {
    /**
     * checks pre-conditions for undo and returns true if command accepts undo with
     * the current set of inputs
     */
    boolean canUndo();

    /**
     * undo command
     */
    void undo();
}
