package oracle.xquery.mapper.core.mapper.network;

import java.util.List;

import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;

/**
 * Editing operations on a single network node. Most return CodeChanges for the caller to commit.
 */
public interface INodeEditor {

  /**
   * Sets (replaces) path consisting of sourcePath steps into XQuery. sourceNode is used just for
   * path prefix (UDF path)
   * 
   * @param destinationNode where this path should be assigned
   * @return
   */
  List<CodeChange> setContent(final String sourcePath, IXQTreeTypeNode destinationNode);

  /**
   * Adds a child identified only by its name.
   */
  List<CodeChange> addChild(String nodeName);

  /**
   * For example: for-let clauses when all its variable references replaced with a new variable
   * reference
   * 
   * @param expression new expression for replacing
   * @return
   */
  List<CodeChange> replace(String expression);

  /**
   * Removes links to a child and returns <code>CodeChange</code> representing deletion of the
   * element (deletion of attribute is not supported so far)
   * 
   * @param inode representing a node which is a direct child of the current node to be deleted
   * @return List with the single element of <code>CodeChange</code> object representing a node
   *         deletion
   */
  List<CodeChange> cutChild(AbstractNwNode inode);

  /**
   * Inserts a child node and returns <code>CodeChange</code> representing insertion of the element
   * (insertion of attribute is not supported so far)
   * 
   * @param aTreeTypeNode type node of the child node to be inserted
   * @param workingContext Context in which the operation should be done
   * @return <code>CodeChange</code> object representing node insertion
   */
  CodeChange insertChild(IXQTreeTypeNode aTreeTypeNode, Context workingContext);

  /**
   * Whether a node can be renamed.
   * 
   * @return
   */
  boolean canRename();

  /**
   * Renames a node. In many cases a node can be renamed just by updating a related type node.
   * 
   * @param newName
   * @param updateReferences
   */
  List<CodeChange> rename(String newName, boolean updateReferences);

  /**
   * 
   * @return <code>CodeChange</code> representing insertion of if-then-else XQuery construct
   */
  CodeChange insertIfThenElse();
}
