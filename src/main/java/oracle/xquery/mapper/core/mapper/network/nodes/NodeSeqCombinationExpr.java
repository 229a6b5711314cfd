/*
 * Network nodes for the set operators union, intersect and except, each combining exactly two
 * operand nodes. The shared constructor builds both operands through NodeFactory.createNode with
 * this node as their parent, appends each one to the shared nodes list and attaches it as a child,
 * left operand first. The two operands are then exposed as the contributing nodes and as the two
 * children of a lazily built pseudo tree type named with the subclass's display name. The three
 * nested subclasses differ only in node type, display name and visitor callback.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNodeFacade;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;
import oracle.xquery.mapper.core.model.util.Reference;

public abstract class NodeSeqCombinationExpr extends UnReferableNode 
  implements ICombinationNode
{
  /**
   * Left and right operands, set once in the constructor and read by getTreeType and
   * getContributingNodes.
   */
  private AbstractNwNode m_lhs;
  private AbstractNwNode m_rhs;

  NodeSeqCombinationExpr(List<INwNode> nodes, XQueryASTWrapperNode node, AbstractNwNode parent, INwNode.NodeType type, Reference.BranchKind branchKind)
  {
    super(node, parent, type);

    // For type 365 the operands are this AST node's first two children. For the other operators
    // they are the second and third children of the parent AST node, so such a node needs a parent
    // with at least three children.
    if(node.getType() == 365)
    {
      // The left operand is built completely, including any nodes its own constructor appends,
      // before the right one, so the left subtree comes ahead of the right subtree in nodes.
      m_lhs = NodeFactory.createNode(nodes, node.getChildren().get(0), this, branchKind);
      nodes.add(m_lhs);
      addChild(m_lhs);          
      m_rhs = NodeFactory.createNode(nodes, node.getChildren().get(1), this, branchKind);
      nodes.add(m_rhs);
      addChild(m_rhs);          
    }
    else // except / intersect: the operands are children of the parent AST node
    {
      XQueryASTWrapperNode exceptIntersect = node.getParent();

      m_lhs = NodeFactory.createNode(nodes, exceptIntersect.getChildren().get(1), this, branchKind);
      nodes.add(m_lhs);
      addChild(m_lhs);          
      m_rhs = NodeFactory.createNode(nodes, exceptIntersect.getChildren().get(2), this, branchKind);
      nodes.add(m_rhs);
      addChild(m_rhs);                
    }
  }

  /* (non-Javadoc)
   * @see oracle.xquery.mapper.core.mapper.network.nodes.ISourceHoldingNode#getTreeType()
   */
  public IXQTreeTypeNode getTreeType()
  {
    // Built once on first use: a pseudo element named by getTreeItemName, of kind COMBINATION,
    // whose two children are the left and then the right operand's tree type.
    if (m_treeType == null)
    {
      IXQTreeTypeNodeFacade treeType = TreeTypeFactory.createPseudoTreeTypeNodeForElement(getTreeItemName(), IXQTreeTypeNodeFacade.ExtendedTreeNodeTypeKind.COMBINATION);
      treeType.addChild(m_lhs.getTreeType());
      treeType.addChild(m_rhs.getTreeType());
      m_treeType = treeType;
    }
    return m_treeType;
  }

  public List<INwNode> getContributingNodes()
  {
    // A new two-element list, left then right, is built on each call, so callers can change it
    // without affecting the node.
    List<INwNode> nodes = new ArrayList<INwNode>();    
    nodes.add(m_lhs);
    nodes.add(m_rhs);
    return nodes;
  }

  /**
   * Represents a {@code union} expression.
   */
  public static class UnionExpr extends NodeSeqCombinationExpr
  {
    /**
     * Display name returned by getTreeItemName and used as the element name of the pseudo tree
     * type built in getTreeType.
     */
    public static QName sDispQName = new QName("Union");

    UnionExpr(List<INwNode> nodes, XQueryASTWrapperNode node, AbstractNwNode parent, Reference.BranchKind branchKind)
    {
      super(nodes, node, parent, INwNode.NodeType.UNION, branchKind);
    }    

    public void accept(NetworkVisitor nwVisitor)
    {
      nwVisitor.visit(this);
    }

    public QName getTreeItemName()
    {
      return sDispQName;
    }    
  }

  /**
   * Represents an {@code intersect} expression.
   */
  public static class IntersectExpr extends NodeSeqCombinationExpr
  {
    public static QName sDispQName = new QName("Intersect");

    IntersectExpr(List<INwNode> nodes, XQueryASTWrapperNode node, AbstractNwNode parent, Reference.BranchKind branchKind)
    {
      super(nodes, node, parent, INwNode.NodeType.INTERSECT, branchKind);
    }    

    public void accept(NetworkVisitor nwVisitor)
    {
      nwVisitor.visit(this);
    }

    public QName getTreeItemName()
    {
      return sDispQName;
    }    
  }

  /**
   * Represents an {@code except} expression.
   */
  public static class ExceptExpr extends NodeSeqCombinationExpr
  {
    public static QName sDispQName = new QName("Except");

    ExceptExpr(List<INwNode> nodes, XQueryASTWrapperNode node, AbstractNwNode parent, Reference.BranchKind branchKind)
    {
      super(nodes, node, parent, INwNode.NodeType.EXCEPT, branchKind);
    }    

    public void accept(NetworkVisitor nwVisitor)
    {
      nwVisitor.visit(this);
    }

    public QName getTreeItemName()
    {
      return sDispQName;
    }    
  }
}
