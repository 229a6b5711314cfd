package oracle.xquery.mapper.core.mapper.network;

import java.util.List;

import javax.swing.tree.TreePath;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.GroupByNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ReferableNode;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;

/**
 * This interface provides access to all network editing operations for both simple and complex
 * values. Operations with simple types update XQueryExpression so it is not necessary to update
 * XQueryExpression with setXQuery() method calls. If for some reason the operation should be
 * canceled than this operation can be undone with the specific method where it was used.
 * 
 */
public interface INetworkEditor {

  /**
   * The network whose nodes and links this editor changes.
   */
  public INetwork getNetwork();

  public INetworkEditor getTestEditor();

  /**
   * Creates link between two nodes at specified paths if different input ports can have only
   * specific number of links.
   * 
   * 
   * @param sourceNode node where transferred data comes from
   * @param sourcePath path to source output port
   * @param destinationNode where data value should be assigned
   * @param destinationPath path to destination input port
   * @param isOverwrite flag indicates that a destination item should be overwritten
   * @return
   */
  public List<CodeChange> createContentLink(final ReferableNode sourceNode, TreePath sourcePath,
      final INwNode destinationNode, TreePath destinationPath, boolean isOverwrite);

  /**
   * Same as createContentLink, for simple-typed values.
   */
  public List<CodeChange> createSimpleTypeLink(ReferableNode sourceNode, TreePath sourcePath,
      INwNode destinationNode, TreePath destinationPath, boolean isOverwrite);

  /**
   * Links predicate and other nodes to For/Let clause node expression.
   * 
   */
  public List<CodeChange> createFunctionArgumentLink(ReferableNode sourceNode, TreePath sourcePath,
      AbstractFunctionCall destinationNode, AbstractFunctionCall.ArgumentNode argument, boolean isOverwrite);

  /**
   * Undo steps for the induced link are appended to the caller's rollbackActions list.
   */
  public List<CodeChange> createInducedLink(ReferableNode sourceNwNode, TreePath sourcePath,
      INwNode destinationNode, TreePath destinationPath, boolean isOverwrite,
      List<AbstractNwNode.RollbackAction> rollbackActions);

  /**
   * Represents special cases when there is a separatede overridden action of mapping. <br/> For
   * overwrite-if-default-later: overwrites simple type literal with a new value.
   * 
   * 
   * @param sourceNode node where transferred data comes from
   * @param destinationNode where data value should be assigned
   * @return
   */
  List<CodeChange> createOverwriteMappingLink(ReferableNode sourceNode, TreePath sourcePath,
      INwNode destinationNode, TreePath destinationPath, boolean isOverwrite);

  /**
   * Unlike the other link methods, this takes no overwrite flag.
   */
  List<CodeChange> createAddAsChildMappingLink(ReferableNode sourceNode, TreePath sourcePath,
      INwNode destinationNode, TreePath destinationPath);

  /**
   * Creates a new scope if scope nodes differ. Removes destination scope and moves its dependants
   * into a new scope.
   * 
   */
  public List<CodeChange> modifyScope(INwNode sourceNode, INwNode destinationNode, TreePath path);

  /**
   * Pass variable value(s) from one for/let into the for/let mapped to the where or join node
   * 
   * @param destinationNode where the reference to the for clause with new variable should be
   *        inserted
   */
  public List<CodeChange> createJoinLink(ReferableNode sourceNode, TreePath sourcePath,
      ReferableNode destinationNode, TreePath destinationPath);

  /**
   * Adds a group-by variable taken from sourceNode's output at sourcePath to groupByNode.
   */
  public List<CodeChange> addGroupByVar(ReferableNode sourceNode, TreePath sourcePath,
      GroupByNode groupByNode);

  /**
   * Removes the link between nodes.
   * 
   * @param link to be removed
   * 
   * @return CodeChange that removes required expression and its input/output expressions
   */
  public List<CodeChange> deleteLink(ILink link);

  /**
   * This method commits CodeChanges being applied to an XQuery target through
   * <code>ICommandProcessor</code>. If <code>processor</code> parameter is <code>null</code>, then
   * only the in memory representation of the query/function is updated.
   * 
   * @param processor the ICommand processor to delegate update requests to. <code>null</code> means
   *        that query/function is updated only
   * @param changes the CodeChanges to apply to an XQuery target
   * @return true if changes have been committed successfully
   */
  public boolean commitChanges(ICommandProcessor processor, List<CodeChange> changes);

  /**
   * This method rolls back in memory changes made by list of <code>CodeChange</code>
   * 
   * @param changes the CodeChanges to undo
   * @return true if changes have been rolled back successfully
   */
  public boolean undoChanges(List<CodeChange> changes);
}
