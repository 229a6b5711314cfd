package oracle.xquery.mapper.core.ui.common.commands;

/**
 * <p>Description: A simple native implementation that executes commands directly 
 * without JDeveloper support for undo/redo.</p>
 */
public class SimpleCommandProcessor implements ICommandProcessor {
    /**
     * Only the latest command is kept; each execute replaces it, so undo and redo act on that one
     * only.
     */
    private IUndoableCommand _cmd;
    
    public SimpleCommandProcessor() {
        super();
    }
    
    public void execute( IUndoableCommand cmd ) {        
        //since this command processor supports undo/redo track the cmd for undo
        _cmd = cmd;
        _cmd.execute();
    }

    public boolean canUndo() {
        return _cmd != null && _cmd.canUndo();
    }
    
    /**
     * Needs a prior execute; check canUndo first.
     */
    public void undo() {
        _cmd.undo();
    }

    /**
     * Redo simply runs execute again.
     */
    public void redo() {
        _cmd.execute();
    }
}
