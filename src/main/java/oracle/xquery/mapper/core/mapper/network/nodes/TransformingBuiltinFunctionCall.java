/*
 * Transforming function-call node for built-in functions, adding to TransformingFunctionCall only
 * the dispatch to the matching visitor overload.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.List;

import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.model.util.Reference;

/**
 * Represents a built-in function call in the network.
 */
public class TransformingBuiltinFunctionCall extends TransformingFunctionCall {   
    public TransformingBuiltinFunctionCall(List<INwNode> nodes,
                                           XQueryASTWrapperNode node, 
                                           AbstractNwNode parent,
                                           Reference.BranchKind branchKind) {
        super(nodes, node, parent, branchKind);
    }
    
    /**
     * The static type of this picks the visitor overload for this class.
     */
    public void accept(NetworkVisitor nwVisitor) {
        nwVisitor.visit(this);
    }
}
