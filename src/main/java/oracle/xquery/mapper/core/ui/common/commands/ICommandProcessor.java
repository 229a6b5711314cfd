package oracle.xquery.mapper.core.ui.common.commands;

/**
 * ICommandProcessor interface used to execute commands. There are 2 
 * implementations JDevUndoableCommandProcessor and SimpleCommandProcessor
 * which execute commands in slightly different fashions. 
 */
public interface ICommandProcessor {
    /**
     * Runs the command. Whether it becomes undoable depends on the implementation.
     */
    public void execute( IUndoableCommand cmd );
}
