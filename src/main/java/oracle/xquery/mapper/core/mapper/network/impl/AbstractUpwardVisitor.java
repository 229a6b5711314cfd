/*
 * Base visitor that climbs from a node toward its ancestors for every node type it overrides,
 * recording on mTraversingPath the nodes whose upward step is in progress. Each overridden visit
 * method only calls visitParent, which pushes the node, hands the step to NetworkVisitorAdapter
 * and pops it afterwards. A subclass ends the climb by overriding the visit method of the node
 * type where it should stop and not calling visitParent there. It can read the innermost node
 * still climbing with getLastTraversingNode. Node types not overridden here keep the adapter's own
 * visit behaviour.
 */
package oracle.xquery.mapper.core.mapper.network.impl;

import java.util.Stack;

import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.AttributeListNode;
import oracle.xquery.mapper.core.mapper.network.nodes.CompAttributeConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.CompElementConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.DefaultNode;
import oracle.xquery.mapper.core.mapper.network.nodes.DirAttributeConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.DirElementConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EmptyNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EnclosedExpressionNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ExpressionListNode;
import oracle.xquery.mapper.core.mapper.network.nodes.FlworNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetClause;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetExpr;
import oracle.xquery.mapper.core.mapper.network.nodes.GroupBy2Node;
import oracle.xquery.mapper.core.mapper.network.nodes.GroupByAsVarNode;
import oracle.xquery.mapper.core.mapper.network.nodes.GroupByNode;
import oracle.xquery.mapper.core.mapper.network.nodes.IfThenElseNode;
import oracle.xquery.mapper.core.mapper.network.nodes.LiteralNode;
import oracle.xquery.mapper.core.mapper.network.nodes.NodeSeqCombinationExpr;
import oracle.xquery.mapper.core.mapper.network.nodes.ObscuredFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.OrderByClause;
import oracle.xquery.mapper.core.mapper.network.nodes.ParameterNode;
import oracle.xquery.mapper.core.mapper.network.nodes.QuantifiedExpressionNode;
import oracle.xquery.mapper.core.mapper.network.nodes.RelativePathExprNode;
import oracle.xquery.mapper.core.mapper.network.nodes.SourcingBuiltinFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.SourcingUDFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.SpecialConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.TransformingBuiltinFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.TransformingUDFFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.TypeSwitchNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ValidateExprNode;
import oracle.xquery.mapper.core.mapper.network.nodes.VarRefNode;
import oracle.xquery.mapper.core.mapper.network.nodes.WhereClause;

/**
 * 
 * NetworkVisitorAdapter implemented to traverse from leaf of a node to its parent and record the
 * nodes traversed in the process.
 *
 */
public abstract class AbstractUpwardVisitor extends NetworkVisitorAdapter {
    
    /**
     * Typed as INwNode, unlike the downward visitor, though the only push in this class takes an
     * AbstractNwNode. Balanced push and pop leave it as it was found once a climb returns. It is
     * per-instance state, so one visitor must not run two climbs at once.
     */
    protected Stack<INwNode> mTraversingPath = new Stack<INwNode>();

    /**
     * None of the listed types ends a climb by itself. A subclass ends it by overriding one of
     * these methods without calling visitParent.
     */
    @Override
    public void visit(LiteralNode node) {
        visitParent(node);
    }

    @Override
    public void visit(VarRefNode node) {
        visitParent(node);
    }

    @Override
    public void visit(RelativePathExprNode node) {
        visitParent(node);
    }

    @Override
    public void visit(ObscuredFunctionCall node) {
        visitParent(node);
    }

    @Override
    public void visit(TransformingUDFFunctionCall node) {
        visitParent(node);
    }

    @Override
    public void visit(SourcingBuiltinFunctionCall node) {
        visitParent(node);
    }

    @Override
    public void visit(SourcingUDFunctionCall node) {
        visitParent(node);
    }

    @Override
    public void visit(TransformingBuiltinFunctionCall node) {
        visitParent(node);
    }

    @Override
    public void visit(AbstractFunctionCall.ArgumentNode node) {
        visitParent(node);
    }

    @Override
    public void visit(CompAttributeConstructorNode node) {
        visitParent(node);
    }

    @Override
    public void visit(CompElementConstructorNode node) {
        visitParent(node);
    }

    @Override
    public void visit(DirAttributeConstructorNode node) {
        visitParent(node);
    }

    @Override
    public void visit(DirElementConstructorNode node) {
        visitParent(node);
    }

    @Override
    public void visit(AttributeListNode node) {
        visitParent(node);
    }

    @Override
    public void visit(FlworNode node) {
        visitParent(node);
    }

    @Override
    public void visit(ForLetClause node) {
        visitParent(node);
    }

    @Override
    public void visit(ForLetExpr node) {
        visitParent(node);
    }

    @Override
    public void visit(WhereClause node) {
        visitParent(node);
    }

    @Override
    public void visit(OrderByClause node) {
        visitParent(node);
    }

    @Override
    public void visit(GroupBy2Node node) {
        visitParent(node);
    }

    @Override
    public void visit(GroupByAsVarNode node) {
        visitParent(node);
    }

    @Override
    public void visit(GroupByNode node) {
        visitParent(node);
    }

    @Override
    public void visit(GroupByNode.GroupVarNode node) {
        visitParent(node);
    }

    /**
     * Conditional, FLWOR and typeswitch nodes are passed through like the rest. A subclass looking
     * for the nearest enclosing one overrides only that method. If the method is reached through
     * visitParent, getLastTraversingNode there returns the node whose visitParent call led to it.
     */
    @Override
    public void visit(IfThenElseNode node) {
        visitParent(node);
    }

    @Override
    public void visit(TypeSwitchNode node) {
        visitParent(node);
    }

    @Override
    public void visit(TypeSwitchNode.CaseClause node) {
        visitParent(node);
    }

    @Override
    public void visit(TypeSwitchNode.DefaultClause node) {
        visitParent(node);
    }

    @Override
    public void visit(NodeSeqCombinationExpr.UnionExpr node) {
        visitParent(node);
    }

    @Override
    public void visit(NodeSeqCombinationExpr.IntersectExpr node) {
        visitParent(node);
    }

    @Override
    public void visit(NodeSeqCombinationExpr.ExceptExpr node) {
        visitParent(node);
    }

    /**
     * Enclosed expressions and expression lists are climbed through as well, so they end a climb
     * only when a subclass overrides them.
     */
    @Override
    public void visit(EnclosedExpressionNode node) {
        visitParent(node);
    }

    @Override
    public void visit(ExpressionListNode node) {
        visitParent(node);
    }

    @Override
    public void visit(ParameterNode node) {
        visitParent(node);
    }

    @Override
    public void visit(QuantifiedExpressionNode node) {
        visitParent(node);
    }

    @Override
    public void visit(EmptyNode node) {
        visitParent(node);
    }

    @Override
    public void visit(DefaultNode node) {
        visitParent(node);
    }

    @Override
    public void visit(ValidateExprNode node) {
        visitParent(node);
    }

    @Override
    public void visit(SpecialConstructorNode node) {
        visitParent(node);
    }

    /**
     * Pushes the node being left, so it is the top entry while super.visitParent runs. The finally
     * block pops it even if a visit higher up throws, so the stack never keeps nodes from a
     * finished climb. There is no visitChild-style override here, so this is the only push in the
     * class.
     */
    protected void visitParent(AbstractNwNode node) {
        mTraversingPath.push(node);
        try {
            super.visitParent(node);
        } finally {
            mTraversingPath.pop();
        }
    }
    
    /**
     * Returns null rather than throwing when no climb is in progress, for example before the first
     * visitParent; otherwise it behaves like peek.
     */
    protected INwNode getLastTraversingNode() {
        if (mTraversingPath.isEmpty()) {
            return null;
        }
        return mTraversingPath.get(mTraversingPath.size()-1);
    }
}
