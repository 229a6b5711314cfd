/*
 * Collects the children of a root node that make up its value, by having the root accept this
 * visitor and appending to one list. Constructors, attribute lists, set operators, enclosed
 * expressions, expression lists and validate add all their children. FLWOR adds only its return
 * body, and if-then-else adds only its then and else branches. Null children are skipped.
 */
package oracle.xquery.mapper.core.mapper.network.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.AttributeListNode;
import oracle.xquery.mapper.core.mapper.network.nodes.CompElementConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.DirElementConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EnclosedExpressionNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ExpressionListNode;
import oracle.xquery.mapper.core.mapper.network.nodes.FlworNode;
import oracle.xquery.mapper.core.mapper.network.nodes.IfThenElseNode;
import oracle.xquery.mapper.core.mapper.network.nodes.NodeSeqCombinationExpr;
import oracle.xquery.mapper.core.mapper.network.nodes.ValidateExprNode;

/**
 *  Filters out those child nodes of input node that contain value-nodes  
 */
public class FilterValueChildrenVisitor extends NetworkVisitorAdapter {

	/**
	 * Owned by this instance and returned directly, so each call appends to the same list.
	 */
	private List<AbstractNwNode> mValueChildren = new ArrayList<AbstractNwNode>();

	/**
	 * Filters out those child nodes of input node that generate nodes;
	 * returns null for a null root.
	 */
	public List<AbstractNwNode> getValueChildren(AbstractNwNode root) {
		// A null root gives null, not an empty list.
		if (root == null) 
			return null;
		root.accept(this);
		return mValueChildren;
	}

	@Override
	public void visit(CompElementConstructorNode node) {
		addAllChildren(node);
	}

	@Override
	public void visit(DirElementConstructorNode node) {
		addAllChildren(node);
	}

	@Override
	public void visit(AttributeListNode node) {
		addAllChildren(node);
	}

	@Override
	public void visit(FlworNode node) {
		// Clauses are left out; only the return body produces the FLWOR's value.
		addValueChild(node.getReturnBodyNode());
	}

	@Override
	public void visit(IfThenElseNode node) {
		// The condition is left out; a null branch is skipped by addValueChild.
		addValueChild(node.getThenNode());
		addValueChild(node.getElseNode());
	}

	@Override
	public void visit(NodeSeqCombinationExpr.UnionExpr node) {
		addAllChildren(node);
	}

	@Override
	public void visit(NodeSeqCombinationExpr.IntersectExpr node) {
		addAllChildren(node);
	}

	@Override
	public void visit(NodeSeqCombinationExpr.ExceptExpr node) {
		addAllChildren(node);
	}

	@Override
	public void visit(EnclosedExpressionNode node) {
		addAllChildren(node);
	}

	@Override
	public void visit(ExpressionListNode node) {
		addAllChildren(node);
	}

	@Override
	public void visit(ValidateExprNode node) {
		addAllChildren(node);
	}

	private void addAllChildren(AbstractNwNode node) {
		// Keeps the order that getChildren returns.
		for (AbstractNwNode child : node.getChildren()) {
			addValueChild(child);
		}
	}

	private void addValueChild(AbstractNwNode child) {
		// Null children are never added, so the list holds no null entries.
		if (child != null) {
			mValueChildren.add(child);
		}
	}

}
