/*
 * Network node for a built-in function call that is the bound expression of a for/let clause and
 * serves as a data source for the variable that clause declares. canAccept decides from the AST
 * node and its parent whether this class applies, and shares its structural checks with
 * SourcingUDFunctionCall, the two differing only in the operator kinds they accept.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.List;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.network.XQueryMapperOperator;
import oracle.xquery.mapper.core.model.util.Reference;

/**
 * Represents a built-in function call in the network.
 */
public class SourcingBuiltinFunctionCall extends AbstractFunctionCall
                                                 implements ISourcingNode {
    SourcingBuiltinFunctionCall(List<INwNode> nodes,
                                XQueryASTWrapperNode node, 
                                AbstractNwNode parent, 
                                Reference.BranchKind branchKind) {
        super(nodes, node, parent, branchKind);
        
        // Marks the inherited function-call state as sourcing.
        m_isSourcing = true;
    }

    public static boolean canAccept(XQueryASTWrapperNode node, INwNode parent) {
        // Only a child of a FOR_LET_EXPR can qualify; any other parent, or none, gives false.
        if ((parent != null) &&
            (parent.getNodeType() == NodeType.FOR_LET_EXPR)) {
            XQueryASTWrapperNode functionCall = null;
            
            // A type 302 node is the call itself; a type 343 node is examined through its first
            // child, one level deeper when that child is type 298, and counts only if the node
            // reached is type 302.
            if (node.getType() == 302) {
                functionCall = node;
            } else if (node.getType() == 343) {
                XQueryASTWrapperNode firstChild = node.getChildren().get(0);
                
                if (firstChild.getType() == 298) {
                    firstChild = firstChild.getChildren().get(0);
                }
                
                if (firstChild.getType() == 302) {
                    functionCall = firstChild;
                }
            }
            
            if (functionCall == null) {
              return false;
            }

            // Accepts when an operator is found and its kind is neither 1 nor 2, the exact
            // complement of SourcingUDFunctionCall.canAccept, so a qualifying call with an
            // operator matches exactly one of the two.
            XQueryMapperOperator op = AbstractFunctionCall.getMapperOperator(functionCall);
            
            // kinds 1 and 2 are handled by SourcingUDFunctionCall
            return (op != null) && (op.getKind() != 1) && (op.getKind() != 2);
        }

        return false;
    }
    
    // //////////////////////////////////////////////////////////////////////////
    // ISourcingNode
    // //////////////////////////////////////////////////////////////////////////

    @Override
    public QName getVariableName() {
        // The name is that of the variable declared by the enclosing for/let clause.
        return ((ForLetExpr)this.getParent()).getVariableName();  
    }

    @Override
    public void accept(NetworkVisitor nwVisitor) {
        nwVisitor.visit(this);
    }
}
