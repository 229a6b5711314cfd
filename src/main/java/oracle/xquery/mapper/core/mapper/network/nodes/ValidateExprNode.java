/*
 * Network node for a validate expression that builds a single child from its AST and passes its
 * tree type and node representation through to that child.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.List;

import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.model.util.Reference;

public class ValidateExprNode extends UnReferableNode {
  
    ValidateExprNode(List<INwNode> nodes, XQueryASTWrapperNode node, AbstractNwNode parent,
                  Reference.BranchKind branchKind) {
        super(node, parent, NodeType.VALIDATE_EXPR);
        // The assertion only runs when assertions are enabled.
        assert(node.getType() == 368);
        // The expression to map is the grandchild: the first child of the first AST child.
        XQueryASTWrapperNode child = node.getChildren().get(0).getChildren().get(0);
        AbstractNwNode childNode = NodeFactory.createNode(nodes, child ,this,branchKind);
        nodes.add( childNode );
        addChild( childNode );
    }
    
    public IXQTreeTypeNode getTreeType() {
        if(m_treeType == null) {
            // Taken from the first child on first use and cached.
            m_treeType = getChildren().get(0).getTreeType();
        }
        return m_treeType;
    }

    public AbstractNwNode getNodeRep() {
        // With exactly one child the child stands in for this node; in any other case the
        // inherited representation is used.
        if(getChildren().size() == 1) {
            return getChildren().get(0).getNodeRep();
        }
        else {
            return super.getNodeRep();
        }
    }
    
    @Override
    public void accept(NetworkVisitor nwVisitor) {
        nwVisitor.visit( this );
    }
}
