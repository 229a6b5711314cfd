package oracle.xquery.mapper.core.mapper.network;

import java.util.List;

import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.mapper.network.impl.UserNsXdbcContext;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;

/**
 * Describes common functionality of a network node.
 * 
 * 
 */
public interface INwNode {

  /**
   * Type of network node.
   * 
   * 
   */
  public enum NodeType {
    /**
     * Inserting a constant shifts the ordinals of every later one. Refer to constants by name, not
     * ordinal(), wherever values are kept.
     */
    AND_EXPR,
    ARGUMENT, 
    ATTRIBUTE_LIST,
    BUILTIN_FUNCTION_CALL, 
    DEFAULT, 
    DIR_ATTR_CONSTRUCTOR,       // DirAttributeConstructor
    COMP_ATTR_CONSTRUCTOR,      // CompAttributeConstructor
    DIR_ELEM_CONSTRUCTOR,
    COMP_ELEM_CONSTRUCTOR,      // CompElemConstructor
    ELEMENT_RENAME,
    EMPTYNODE, 
    ENCL_EXPRESSION,
    EXCEPT, 
    EXPR_LIST,
    FLWOR, 
    FLWOR_RETURN, 
    FOR_LET_CLAUSE, 
    FOR_LET_EXPR,
    FUNCTION_CALL, 
    
    /**
     * GROUPBY and GROUPBY2 are distinct types, as are GROUP_BY_AS_VAR and GROUP_AS_VAR. Checks
     * must name each one they mean.
     */
    GROUPBY, 
    GROUPBY2, 
    GROUP_BY_AS_VAR, 
    GROUP_AS_VAR, 
    
    IF_THEN_ELSE, 
    IN_CLAUSE,
    INTERSECT,
    OR_EXPR,
    ORDERBY, 
    PARAMETER, 
    PATH_EXPR, 
    QUANTIFIED_EXPR, 
    QUANTIFIER_VAR_REF, 
    TYPESWITCH, 
    TYPESWITCH_CASE, 
    TYPESWITCH_DEFAULT, 
    UNION,
    VAR_REF,
    VALIDATE_EXPR, 
    LITERAL, 
    WHERE,
    XPATH_NODE,
    
    XPATH_ITEM,
    
    COMP_TEXT_CONSTRUCTOR,    // CompTextConstructor     
    COMP_DOC_CONSTRUCTOR,     // CompDocConstructor
    COMP_COMMENT_CONSTRUCTOR, // CompCommentConstructor
    DIR_COMMENT_CONSTRUCTOR,
    COMP_PI_CONSTRUCTOR,      // CompPIConstructor
    DIR_PI_CONSTRUCTOR
  };

  
  
  /**
   * Returns exact node type.
   * 
   * @return type of node as an enumeration
   */
  NodeType getNodeType();

  /**
   * A node representation can be terminal.
   * 
   * @return type tree node. Can be null for terminal nodes.
   */
  ITreeTypeNode getTreeType();

  /**
   * Returns path used for creating this node.
   * 
   * @return path
   */
  TreePath getPath();

  /**
   * Returns children of network node.
   * 
   * @return unmodifiable list of "descendant" nodes
   */
  List<? extends INwNode> getChildren();

  /**
   * Returns parent ("ascendant" node). Only the root should return null.
   * 
   * @return parent network node
   */
  INwNode getParent();

  /**
   * Resolves a node by qualified name, starting from this node.
   */
  INwNode getReferredNode(QName qName);

  /**
   * Returns context of current network node.
   * 
   */
  public UserNsXdbcContext getContext();

  /**
   * Returns editor for modifying current network node.
   * 
   */
  public INodeEditor getEditor();

  /**
   * If current node is a part of special construct (e.g. OrderBy clause) than the representative
   * makes possible to control all such group as a one node.
   * 
   * @return parental representative node or itself
   */
  INwNode getNodeRep();

  /**
   * Visitor overloads are chosen from the static argument type, so a node must pass itself typed
   * as its concrete class to reach the right overload.
   */
  public abstract void accept(NetworkVisitor visitor);
}
