package oracle.xquery.mapper.core.ui.common.commands;

import javax.swing.undo.UndoableEdit;

import oracle.ide.Context;
import oracle.ide.controller.Command;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.model.Node;
import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.source.ISourceEditModel;
import oracle.xquery.mapper.jdev.model.IXQueryModelProvider;
import oracle.xquery.mapper.jdev.source.JDevNodeSourceEditModel;

/**
 * <p>Description: JDeveloper specific implementation that executes commands 
 * using the JDeveloper CommandProcessor. The command object provided for
 * for execution is wrapped in an instance of JDeveloper Command. JDeveloper
 * registers commands added to its command processor and provides undo and 
 * redo support.</p>
 */
public class JDevUndoableCommandProcessor implements ICommandProcessor {
    private Context _context;

    public JDevUndoableCommandProcessor( Context context ) {
        _context = context;
    }

    /**
     * Without a JDeveloper source edit model, the command runs directly and is never registered
     * for undo.
     */
    public void execute( final IUndoableCommand cmd ) {
        final JDevNodeSourceEditModel jdevNodeSrcEditModel = getJDevNodeSourceEditModel();
        if( jdevNodeSrcEditModel == null ) {
            cmd.execute();
        }
        else {
            // The first doit executes cmd and keeps the last undoable edit. Later doit calls are
            // redos that replay that edit instead of executing again.
            Command ideCmd = new Command( -1, 0 ) {
                private UndoableEdit _undoEdit = null;

                public int doit() throws Exception {
                    // A null edit means no successful first run yet. A failed first run leaves it
                    // null, so a retry executes cmd again.
                    if( _undoEdit == null ) {
                        // Returning 1 reports failure to the IDE.
                        if( cmd.execute() == null ) {
                            // failed
                            return 1;
                        }
                    
                        //On redo, since the code is not re-executed, the undoable edit stored off here is the one that is redone
                        //This ensures same sequence id for undo/redo
                        _undoEdit = jdevNodeSrcEditModel.getLastUndoableEdit();
                        if( _undoEdit == null ) {
                            // failed
                            return 1;
                        }
                    }
                    else {
                        _undoEdit.redo();
                    }
                    
                    // success
                    return 0;
                }
    
                public int undo() throws Exception {
                    // Undo before any edit was recorded does nothing but still reports success.
                    if( _undoEdit != null ) {
                        _undoEdit.undo();
                    }
                    // success
                    return 0;
                }
            };
           
            ideCmd.setContext( _context );

            // register the command in JDeveloper CommandProcessor 
            // which provides undo/redo support for the commands
            CommandProcessor cmdProcessor = CommandProcessor.getInstance();
            // Exceptions from invoke are only logged, so callers of execute never see a failure.
            try {
                cmdProcessor.invoke( ideCmd );
            } catch( Exception e ) {
                LogUtil.logStackTrace( JDevUndoableCommandProcessor.class.getName(), 
                                       e );
            }
        }
    }
    
    /**
     * Returns null unless the context node provides an XQuery model whose source is a
     * JDevNodeSourceEditModel. An exception from getXQueryModel is logged and counts as null.
     */
    private JDevNodeSourceEditModel getJDevNodeSourceEditModel() {
        Node node = _context.getNode(); 
        if( !( node instanceof IXQueryModelProvider ) ) {
            //test cases and non-model node selected like for drop
            return null; 
        }
        
        IXQueryModel xqModel = null;
        try {
            xqModel = (( IXQueryModelProvider ) node).getXQueryModel( _context );        
        } catch( Exception e1 ) {
            LogUtil.logStackTrace( JDevUndoableCommandProcessor.class.getName(), 
                                   e1 );
        }
    
        if( xqModel == null ) {
            return null;
        }

        ISourceEditModel<?> srcEditModel = xqModel.getSource();
         
        if( ! ( srcEditModel instanceof JDevNodeSourceEditModel ) ) {
            return null;
        }
        
        return (JDevNodeSourceEditModel)srcEditModel;
    }
}
