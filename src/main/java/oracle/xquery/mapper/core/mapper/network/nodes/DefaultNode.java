/*
 * Generic network node of type DEFAULT built from an AST node; it extends UnReferableNode and,
 * during construction, passes the shared nodes list, itself and the branch kind to findInputs so
 * that its input nodes are collected.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.List;

import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.model.util.Reference;

public class DefaultNode extends UnReferableNode {
    
    DefaultNode(final List<INwNode> nodes, final XQueryASTWrapperNode node, final AbstractNwNode pNode, 
            final Reference.BranchKind branchKind) {
        super(node, pNode, INwNode.NodeType.DEFAULT);
        findInputs(nodes, node, this, branchKind);
    }

    @Override
    public void accept(NetworkVisitor nwVisitor) {
        nwVisitor.visit(this);        
    }
}
