/*
 * Decides whether a new child under a given network node lands in a transforming position. It does
 * this by letting the node accept this visitor and returning the flag that the visits leave
 * behind. Transforming built-in, transforming user-defined and ObscuredFunctionCall calls set the
 * flag true; sourcing calls, FLWOR clauses, group-by nodes, parameters and quantified expressions
 * set it false. If-then-else, typeswitch and their case or default clauses look at which branch
 * the child sits in: a condition gives false, while a then, else or return branch defers to
 * visitParent, as EmptyNode does.
 */
package oracle.xquery.mapper.core.mapper.network.impl;

import java.util.List;

import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EmptyNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetClause;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetExpr;
import oracle.xquery.mapper.core.mapper.network.nodes.GroupBy2Node;
import oracle.xquery.mapper.core.mapper.network.nodes.GroupByAsVarNode;
import oracle.xquery.mapper.core.mapper.network.nodes.GroupByNode;
import oracle.xquery.mapper.core.mapper.network.nodes.IfThenElseNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ObscuredFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.OrderByClause;
import oracle.xquery.mapper.core.mapper.network.nodes.ParameterNode;
import oracle.xquery.mapper.core.mapper.network.nodes.QuantifiedExpressionNode;
import oracle.xquery.mapper.core.mapper.network.nodes.SourcingBuiltinFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.SourcingUDFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.TransformingBuiltinFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.TransformingUDFFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.TypeSwitchNode;
import oracle.xquery.mapper.core.mapper.network.nodes.WhereClause;

public class CheckTransformingVisitor extends AbstractUpwardVisitor {

	/**
	 * Result read by isTransforming; it starts true and only the visit methods below change it.
	 */
	boolean mIsTransforming = true;
	/**
	 * AST node being inserted. When it is null, the conditional nodes judge position only through
	 * getLastTraversingNode.
	 */
	XQueryASTWrapperNode mNewChild = null;

	public boolean isTransforming(INwNode parentNode) {
		// With no new child, the conditional visits skip the AST ownership test.
		return isTransforming(parentNode, null);
	}

	public boolean isTransforming(INwNode parentNode,
			XQueryASTWrapperNode newChild) {
		// Must be stored before accept, because the visit methods read it during the walk.
		mNewChild = newChild;
		parentNode.accept(this);
		return mIsTransforming;
	}

	@Override
	public void visit(TransformingUDFFunctionCall node) {
		mIsTransforming = true;
	}

	@Override
	public void visit(SourcingBuiltinFunctionCall node) {
		mIsTransforming = false;
	}

	@Override
	public void visit(SourcingUDFunctionCall node) {
		mIsTransforming = false;
	}

	@Override
	public void visit(ObscuredFunctionCall node) {
		mIsTransforming = true;
	}

	@Override
	public void visit(TransformingBuiltinFunctionCall node) {
		mIsTransforming = true;
	}
	
	@Override
	public void visit(ForLetClause node) {
		mIsTransforming = false;
	}

	@Override
	public void visit(ForLetExpr node) {
		mIsTransforming = false;
	}

	@Override
	public void visit(WhereClause node) {
		mIsTransforming = false;
	}

	@Override
	public void visit(OrderByClause node) {
		mIsTransforming = false;
	}

	@Override
	public void visit(GroupBy2Node node) {
		mIsTransforming = false;
	}

	@Override
	public void visit(GroupByAsVarNode node) {
		mIsTransforming = false;
	}

	@Override
	public void visit(GroupByNode node) {
		mIsTransforming = false;
	}

	@Override
	public void visit(GroupByNode.GroupVarNode node) {
		mIsTransforming = false;
	}
	
	@Override
	public void visit(IfThenElseNode node) {
		// A new child with an empty traversal path means this node is the starting parent, so the
		// child's branch is found in the AST, where child 0 is taken as the condition.
		if (mNewChild != null && mTraversingPath.isEmpty()) {
			XQueryASTWrapperNode conditionBranch = node.getASTWrapperNode().getChildren().get(0);
			if (conditionBranch.isOwnerOf(mNewChild, 3)) {
				// A child inside the condition feeds a test rather than the output, so the result
				// is false.
				mIsTransforming = false;
			} else {
				//the mNewChild is a child of then or else
				visitParent(node);
			}
		} else if (getLastTraversingNode() == node.getConditionNode()) {
			// Reached from below through the condition node, which gives the same false as above.
			mIsTransforming = false;
		} else {
			// Arrived through then or else, so the ancestors decide.
			visitParent(node);
		}
	}

	@Override
	public void visit(TypeSwitchNode node) {
		// Same test as for if-then-else, with AST child 0 taken as the switch condition.
		if (mNewChild != null && mTraversingPath.isEmpty()) {
			XQueryASTWrapperNode conditionBranch = node.getASTWrapperNode().getChildren().get(0);
			if (conditionBranch.isOwnerOf(mNewChild, 3)) {
				mIsTransforming = false;
			} else {
				//the mNewChild is not part of the switch condition
				visitParent(node);
			}
		} else if (getLastTraversingNode() == node.getSwitchConditionNode()) {
			// Arrived from the switch condition, so the result is false.
			mIsTransforming = false;
		} else {
			visitParent(node);
		}
	}
	
	@Override
	public void visit(TypeSwitchNode.CaseClause node) {
		// Case and default clauses share one rule, so either kind behaves the same.
		visitTestClause(node);
	}
	
	@Override
	public void visit(TypeSwitchNode.DefaultClause node) {
		visitTestClause(node);
	}
	
	/**
	 * Shared by case and default clauses: like then and else, the return branch defers to the
	 * parent; anything else gives false.
	 */
	private void visitTestClause(TypeSwitchNode.TestClause node) {
		// For a starting clause, its last AST child is taken as the return expression; the
		// variable and type parts come before it and give false.
		if (mNewChild != null && mTraversingPath.isEmpty()) {
			//get all child nodes
			List<XQueryASTWrapperNode> children = node.getASTWrapperNode().getChildren();
			//meaning they are: var decl, [max] type clause, return expression
			XQueryASTWrapperNode returnBranch = children.get(children.size() - 1);
			if (returnBranch.isOwnerOf(mNewChild, 3)) {
				//the mNewChild is part of the return expression
				visitParent(node);
			} else {
				mIsTransforming = false;
			}
		} else if (getLastTraversingNode() == node.getReturnNode()) {
			// Arrived from the clause's return node, so the ancestors decide.
			visitParent(node);
		} else {
			// Any other part of the clause, such as the type test, gives false.
			mIsTransforming = false;
		}
	}
	
	@Override
	public void visit(ParameterNode node) {
		mIsTransforming = false;
	}
	
	@Override
	public void visit(QuantifiedExpressionNode node) {
		mIsTransforming = false;
	}
	
	@Override
	public void visit(EmptyNode node) {
		// EmptyNode has no say of its own and passes the question to its parent.
		visitParent(node);
	}
}
