package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.List;

import javax.swing.AbstractAction;

import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;

/**
 * Represents a network node that can add an action to the context menu. 
 */
public interface IActionsProvider {
    /**
     * Gets actions for the specific node object added to the context menu. 
     * 
     * @param cmdProcessor - The command processor to use for the actions.
     */    
    public List<AbstractAction> getActions(ICommandProcessor cmdProcessor);
}
