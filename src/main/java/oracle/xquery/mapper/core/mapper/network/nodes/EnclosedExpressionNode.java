/*
 * Models a braces-enclosed expression in the mapper network as a wrapper around exactly one child,
 * which supplies its node representation. A node is built either around an existing child, with
 * the insertion recorded for rollback, or from an AST node whose first child is turned into a node
 * by NodeFactory and added to the shared nodes list. The tree type is computed lazily and cached.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.List;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.network.impl.GetVisibleChildrenVisitor;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.EnclosedExpressionEditor;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNodeFacade;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;
import oracle.xquery.mapper.core.model.util.Reference;

/**
 * Represents a node that contains an enclosed expression
 * e.g. ('{' expression '}')
 */
public class EnclosedExpressionNode extends UnReferableNode {
  public EnclosedExpressionNode(AbstractNwNode singleChild,
      List<RollbackAction> rollbackActions) {
    super(INwNode.NodeType.ENCL_EXPRESSION);
    mMutationStatus = MutationStatus.ADDED;
    // Going through insertChild lets the attachment be recorded in rollbackActions.
    insertChild(singleChild, -1, rollbackActions);
  }

  EnclosedExpressionNode(List<INwNode> nodes, XQueryASTWrapperNode node, 
      AbstractNwNode parent, Reference.BranchKind branchKind) {
    super(node, parent, INwNode.NodeType.ENCL_EXPRESSION);
    // Only the first AST child is used, so the AST node must have at least one child.
    XQueryASTWrapperNode child = 
      node.getChildren().get(0);
    AbstractNwNode childNode = NodeFactory.createNode(nodes, child, this, branchKind);
    nodes.add(childNode);
    addChild(childNode);
  }

  @Override
  public EnclosedExpressionEditor getEditor() {
    if (m_nodeEditor == null) {
      m_nodeEditor = new EnclosedExpressionEditor(this);
    }
    return (EnclosedExpressionEditor)m_nodeEditor;
  }

  /**
   * Without a parent, a pseudo root element holding the visible children
   * is created; otherwise the tree type of the node this one represents
   * is used.
   */
  @Override
  public IXQTreeTypeNode getTreeType() {
    // Cached after the first computation; in the parentless case the visible children's tree types
    // are computed recursively as the pseudo root's children.
    if (m_treeType == null) {
      if (getParent() == null) {
        IXQTreeTypeNodeFacade treeType = 
          TreeTypeFactory.createPseudoTreeTypeNodeForElement(new QName("TargetRoot"),
            IXQTreeTypeNodeFacade.ExtendedTreeNodeTypeKind.ROOT);
  
        /*
         * get the nodes that we should become the ancestor of in the xqtree 
         */
        GetVisibleChildrenVisitor gcv = new GetVisibleChildrenVisitor();
        List<AbstractNwNode> children = gcv.findVisibleChildrenOf(this);
        for (AbstractNwNode child : children) {
          ITreeTypeNode childTreeNode = child.getTreeType();
          treeType.addChild(childTreeNode);
        }
        m_treeType = treeType;
      } else {
        m_treeType = getNodeRep().getTreeType();
      }
    }
    
    return m_treeType;
  }
 
  @Override
  public AbstractNwNode getNodeRep() {
    // Resolves through the child's own getNodeRep, so nested enclosed expressions collapse to the
    // innermost represented node; this requires at least one child.
    return getChildren().get(0).getNodeRep();
  }
  
  @Override
  public void accept(NetworkVisitor nwVisitor) {
    nwVisitor.visit(this);
  }
}
