/*
 * Supplies empty visit methods for the network node kinds, so a subclass overrides only the kinds
 * it needs. Traversal is never automatic: an overriding visit method must call visitChildren or
 * visitParent itself to move through the network. visitChildren walks the list from getChildren
 * and passes each child, with its parent, to visitChild, which hands this visitor to the child's
 * accept. Subclasses can override getChildren to choose which children are walked, or override
 * visitChild to act on each parent-child edge. visitParent climbs one level and does nothing at a
 * node without a parent.
 */
package oracle.xquery.mapper.core.mapper.network.impl;

import java.util.List;

import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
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
 * The adapter keeps no fields of its own; any traversal state belongs to subclasses.
 */
public class NetworkVisitorAdapter
    implements NetworkVisitor
{
    /**
     * Each visit method here returns at once without descending, so a subclass that overrides a
     * container's visit to call visitChildren still ignores those children unless their own kinds
     * are overridden too.
     */
    public void visit(LiteralNode n)
    {
    }

    public void visit(VarRefNode n)
    {
    }

    public void visit(RelativePathExprNode n)
    {
    }

    public void visit(ObscuredFunctionCall n)
    {
    }

    public void visit(TransformingUDFFunctionCall n)
    {
    }

    public void visit(SourcingBuiltinFunctionCall n)
    {
    }

    public void visit(SourcingUDFunctionCall n)
    {
    }

    public void visit(TransformingBuiltinFunctionCall n)
    {
    }

    public void visit(AbstractFunctionCall.ArgumentNode n)
    {
    }

    public void visit(CompAttributeConstructorNode n)
    {
    }

    public void visit(CompElementConstructorNode n)
    {
    }

    public void visit(DirAttributeConstructorNode n)
    {
    }

    public void visit(DirElementConstructorNode n)
    {
    }

    public void visit(AttributeListNode n)
    {
    }

    public void visit(FlworNode n)
    {
    }

    public void visit(ForLetClause n)
    {
    }

    public void visit(ForLetExpr n)
    {
    }

    public void visit(WhereClause n)
    {
    }

    public void visit(OrderByClause n)
    {
    }

    public void visit(GroupBy2Node n)
    {
    }

    public void visit(GroupByAsVarNode n)
    {
    }

    public void visit(GroupByNode n)
    {
    }

    public void visit(GroupByNode.GroupVarNode n)
    {
    }

    public void visit(IfThenElseNode n)
    {
    }

    public void visit(TypeSwitchNode n)
    {
    }

    public void visit(TypeSwitchNode.CaseClause n)
    {
    }

    public void visit(TypeSwitchNode.DefaultClause n)
    {
    }

    public void visit(NodeSeqCombinationExpr.UnionExpr n)
    {
    }

    public void visit(NodeSeqCombinationExpr.IntersectExpr n)
    {
    }

    public void visit(NodeSeqCombinationExpr.ExceptExpr n)
    {
    }

    public void visit(EnclosedExpressionNode n)
    {
    }

    public void visit(ExpressionListNode n)
    {
    }

    public void visit(ParameterNode n)
    {
    }

    public void visit(QuantifiedExpressionNode n)
    {
    }

    public void visit(EmptyNode n)
    {
    }

    public void visit(DefaultNode n)
    {
    }

    public void visit(ValidateExprNode n)
    {
    }

    public void visit(SpecialConstructorNode n)
    {
    }

    /**
     * Iterates over getChildren(node) rather than node.getChildren() directly, so an override of
     * getChildren decides which children are walked and in what order;
     * ProcessElemConstuctorsVisitor uses this to walk only value children.
     */
    protected void visitChildren(AbstractNwNode node)
    {
        for (AbstractNwNode child : getChildren(node)) {
            // Recursion happens only if the child's handling calls visitChildren again, so the
            // depth walked is set by the overrides, not by this loop.
            visitChild(node, child);
        }
    }

    /**
     * The parent argument is unused here and exists for overrides that need to know which edge is
     * being followed.
     */
    protected void visitChild(AbstractNwNode parent, AbstractNwNode child)
    {
        // The visitor passed is this instance, so any visit overrides of the subclass apply to the
        // child as well.
        child.accept(this);
    }

    /**
     * By default the list is whatever the node reports, unfiltered.
     */
    protected List<AbstractNwNode> getChildren(AbstractNwNode node)
    {
        return node.getChildren();
    }

    /**
     * Moves up exactly one level; climbing further depends on the parent's own handling calling
     * visitParent again.
     */
    protected void visitParent(AbstractNwNode node)
    {
        AbstractNwNode parentNode = node.getParent();
        // A root node has a null parent, so visiting upward from it ends quietly here.
        if (parentNode != null) {
            parentNode.accept(this);
        }
    }
}
