/*
 * Deletes a transformation function node by building the delete changes with
 * XQFunctionNetwork.delete and committing them through the network editor and command processor.
 * isEnabled and actionPerformed both rebuild the change list on every call. An enabled action
 * therefore means deleting would produce at least one change.
 */
package oracle.xquery.mapper.core.ui.mapper.actions;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.impl.XQFunctionNetwork;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;

/**
 * Action to delete a transformation
 */
public class DeleteTransformationFunctionAction extends AbstractAction
{
   private ICommandProcessor m_cmdStack;
   private INetworkEditor  m_networkEditor; 
   private AbstractNwNode m_fnNode;   
   
   public DeleteTransformationFunctionAction(INetworkEditor networkEditor, AbstractNwNode fnNode, ICommandProcessor cmdStack)
   {
      super(I18NXQueryUtils.getResource("delete.function"));
      m_networkEditor = networkEditor;
      m_fnNode = fnNode;
      m_cmdStack = cmdStack;
   }

   public boolean isEnabled() {
     // Swing's own enabled flag is checked first; only then is the delete list computed, on each
     // query.
     if (!super.isEnabled()) return false;
       List<CodeChange> changes = prepareCodeChanges();
       return (changes != null && changes.size() > 0);
   }
   
   public void actionPerformed(ActionEvent evt)
   {
       List<CodeChange> changes = prepareCodeChanges();
       // A null or empty list means there is nothing to delete, and nothing is committed.
       if (changes != null && changes.size() > 0) {
           m_networkEditor.commitChanges(m_cmdStack, changes);
       }
   }   
   
   /**
    * Generates the changes that delete the function node, or null
    * if there is no node or editor.
    */
   private List<CodeChange> prepareCodeChanges() {
     
       // A missing node, or a node without an editor, yields null; both callers treat null as
       // nothing to delete.
       if (m_fnNode == null || !(m_fnNode.getEditor() != null)) return null;

       assert m_fnNode instanceof AbstractNwNode;
       List<CodeChange> changes = XQFunctionNetwork.delete(m_fnNode, false);
       return changes;
   }
}
