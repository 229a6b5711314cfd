/*
 * Collects the nodes a path can continue from, starting at a given root. Variable references and
 * relative path expressions are recorded as successors and are not descended into. Union,
 * intersect, except, enclosed-expression and expression-list nodes are only passed through to
 * their children, and other node kinds get the NetworkVisitorAdapter defaults.
 */
package oracle.xquery.mapper.core.mapper.network.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EnclosedExpressionNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ExpressionListNode;
import oracle.xquery.mapper.core.mapper.network.nodes.NodeSeqCombinationExpr;
import oracle.xquery.mapper.core.mapper.network.nodes.ReferringNode;
import oracle.xquery.mapper.core.mapper.network.nodes.RelativePathExprNode;
import oracle.xquery.mapper.core.mapper.network.nodes.VarRefNode;

/** This class implements a visitor for searching for path successors.
 * 
 */
public class GetPathSuccessorVisitor extends NetworkVisitorAdapter {

	// XPath successors result
	private List<ReferringNode> mResultList = new ArrayList<ReferringNode>();
      
    /**
     * The root itself is visited, so a root that is a VarRefNode yields a one-element list holding
     * it. Results accumulate in the instance's list, so a second call on the same visitor adds to
     * the earlier ones.
     */
    public List<ReferringNode> findPathSuccessorsStartingFrom(final AbstractNwNode root) {
        root.accept(this);
        return mResultList;
    }



    @Override
    public void visit(VarRefNode node) {
        mResultList.add(node);
    }

    @Override
    public void visit(RelativePathExprNode node) {
        mResultList.add(node);
    }

    @Override
    public void visit(NodeSeqCombinationExpr.UnionExpr node) {
        visitChildren(node);
    }

    @Override
    public void visit(NodeSeqCombinationExpr.IntersectExpr node) {
        visitChildren(node);
    }
    
    @Override
    public void visit(NodeSeqCombinationExpr.ExceptExpr node) {
        visitChildren(node);
    }
    
    @Override
    public void visit(EnclosedExpressionNode node) {
        visitChildren(node);
    }
    
    @Override
    public void visit(ExpressionListNode node) {
        visitChildren(node);
    }
}
