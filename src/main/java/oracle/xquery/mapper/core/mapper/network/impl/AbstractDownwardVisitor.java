/*
 * Base visitor that descends from a node into its children for every node type it overrides,
 * keeping the chain of nodes currently being descended on mTraversingPath. Each overridden visit
 * method only calls visitChildren, which pushes the node, hands off to NetworkVisitorAdapter and
 * pops it afterwards. visitChild does the same with the parent around a single child. Subclasses
 * override individual visit methods to stop or redirect the descent, and can read the innermost
 * pushed node with getLastTraversingNode. Node types not overridden here keep the adapter's own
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
 * NetworkVisitorAdapter implemented to traverse from parent to child to specified leaf and record
 * the nodes traversed in the process.
 *
 */
public abstract class AbstractDownwardVisitor extends NetworkVisitorAdapter {
    
    /**
     * Nodes whose visitChildren or visitChild call is still in progress, outermost first. Balanced
     * push and pop leave it as it was found once a walk returns. It is per-instance state, so one
     * visitor must not walk two trees at once.
     */
    protected Stack<AbstractNwNode> mTraversingPath = new Stack<AbstractNwNode>();

    /**
     * Every visit routes through this class's visitChildren rather than the adapter directly. A
     * subclass that overrides visitChildren, as IsMultilineCheckVisitor does, therefore takes over
     * the descent for all of these types at once.
     */
    @Override
    public void visit(LiteralNode node) {
        visitChildren(node);
    }

    @Override
    public void visit(VarRefNode node) {
        visitChildren(node);
    }

    @Override
    public void visit(RelativePathExprNode node) {
        visitChildren(node);
    }

    @Override
    public void visit(ObscuredFunctionCall node) {
        visitChildren(node);
    }

    @Override
    public void visit(TransformingUDFFunctionCall node) {
        visitChildren(node);
    }

    @Override
    public void visit(SourcingBuiltinFunctionCall node) {
        visitChildren(node);
    }

    @Override
    public void visit(SourcingUDFunctionCall node) {
        visitChildren(node);
    }

    @Override
    public void visit(TransformingBuiltinFunctionCall node) {
        visitChildren(node);
    }

    @Override
    public void visit(AbstractFunctionCall.ArgumentNode node) {
        visitChildren(node);
    }

    /**
     * Constructor, FLWOR and conditional nodes get no special treatment here. A subclass that must
     * stop at them, as the multiline check does for live ones, overrides just these methods and
     * calls visitChildren itself when it wants to keep descending.
     */
    @Override
    public void visit(CompAttributeConstructorNode node) {
        visitChildren(node);
    }

    @Override
    public void visit(CompElementConstructorNode node) {
        visitChildren(node);
    }

    @Override
    public void visit(DirAttributeConstructorNode node) {
        visitChildren(node);
    }

    @Override
    public void visit(DirElementConstructorNode node) {
        visitChildren(node);
    }

    @Override
    public void visit(AttributeListNode node) {
        visitChildren(node);
    }

    @Override
    public void visit(FlworNode node) {
        visitChildren(node);
    }

    @Override
    public void visit(ForLetClause node) {
        visitChildren(node);
    }

    @Override
    public void visit(ForLetExpr node) {
        visitChildren(node);
    }

    @Override
    public void visit(WhereClause node) {
        visitChildren(node);
    }

    @Override
    public void visit(OrderByClause node) {
        visitChildren(node);
    }

    @Override
    public void visit(GroupBy2Node node) {
        visitChildren(node);
    }

    @Override
    public void visit(GroupByAsVarNode node) {
        visitChildren(node);
    }

    @Override
    public void visit(GroupByNode node) {
        visitChildren(node);
    }

    @Override
    public void visit(GroupByNode.GroupVarNode node) {
        visitChildren(node);
    }

    @Override
    public void visit(IfThenElseNode node) {
        visitChildren(node);
    }

    @Override
    public void visit(TypeSwitchNode node) {
        visitChildren(node);
    }

    @Override
    public void visit(TypeSwitchNode.CaseClause node) {
        visitChildren(node);
    }

    @Override
    public void visit(TypeSwitchNode.DefaultClause node) {
        visitChildren(node);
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

    /**
     * Enclosed expressions and expression lists are descended like any other node. A subclass that
     * counts them keeps and resets that count in its own fields, because this class resets nothing
     * between walks.
     */
    @Override
    public void visit(EnclosedExpressionNode node) {
        visitChildren(node);
    }

    @Override
    public void visit(ExpressionListNode node) {
        visitChildren(node);
    }

    @Override
    public void visit(ParameterNode node) {
        visitChildren(node);
    }

    @Override
    public void visit(QuantifiedExpressionNode node) {
        visitChildren(node);
    }

    @Override
    public void visit(EmptyNode node) {
        visitChildren(node);
    }

    @Override
    public void visit(DefaultNode node) {
        visitChildren(node);
    }

    @Override
    public void visit(ValidateExprNode node) {
        visitChildren(node);
    }

    @Override
    public void visit(SpecialConstructorNode node) {
        visitChildren(node);
    }

    /**
     * While super.visitChildren runs, node is the top entry. The finally block pops even when a
     * visit below throws, so an aborted walk cannot leave stale entries for later
     * getLastTraversingNode calls to return.
     */
    protected void visitChildren(AbstractNwNode node) {
        mTraversingPath.push(node);
        try {
            super.visitChildren(node);
        } finally {
            mTraversingPath.pop();
        }
    }
    
    /**
     * Pushes the parent, not the child, so code running under the adapter's visitChild sees the
     * parent on top. Popping in finally keeps the stack balanced, as in visitChildren.
     */
    @Override
    protected void visitChild(AbstractNwNode parent, AbstractNwNode child) {
        mTraversingPath.push(parent);
        try {
            super.visitChild(parent, child);
        } finally {
            mTraversingPath.pop();
        }
    }
    
    /**
     * Equivalent to peek. On an empty stack, get(-1) throws ArrayIndexOutOfBoundsException rather
     * than returning null as the upward visitor does, so call it only while a descent is in
     * progress.
     */
    protected INwNode getLastTraversingNode() {
        return mTraversingPath.get(mTraversingPath.size()-1);
    }
}
