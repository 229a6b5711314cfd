package oracle.xquery.mapper.core.ui.common.commands;

import java.util.List;

import oracle.xquery.mapper.core.common.util.CodeChange;

public interface IExecutableCommand {
    /**
     * checks pre-conditions and returns true if command accepts invocation 
     * with the current set of inputs
     */
    boolean canExecute();

    /**
     * JDevUndoableCommandProcessor treats a null result as failure.
     */
    List<CodeChange> execute();
}
