/*
 * Chooses how deleting a network node should change the tree. getScenario stores the node and the
 * force flag in fields, then calls visitParent(node). The parent's visit compares the stored node
 * with its own parts (arguments, name expression, return body, condition, clauses) and records a
 * DeleteScenario. The choices are to replace the child with a stub, drop the child, delete the
 * parent, or refuse. For expression lists, the choice also uses the node's tree type, read lazily
 * through deletingIsAtomic, and a separate check for an XML constructor on the path.
 */
package oracle.xquery.mapper.core.mapper.network.impl;

import java.util.List;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.xquery.util.ContextUtil;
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
import oracle.xquery.mapper.core.mapper.network.nodes.IfThenElseNode;
import oracle.xquery.mapper.core.mapper.network.nodes.NodeSeqCombinationExpr;
import oracle.xquery.mapper.core.mapper.network.nodes.ObscuredFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.OrderByClause;
import oracle.xquery.mapper.core.mapper.network.nodes.ParameterNode;
import oracle.xquery.mapper.core.mapper.network.nodes.QuantifiedExpressionNode;
import oracle.xquery.mapper.core.mapper.network.nodes.SourcingBuiltinFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.SourcingUDFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.TransformingBuiltinFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.TransformingUDFFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.TypeSwitchNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ValidateExprNode;
import oracle.xquery.mapper.core.mapper.network.nodes.WhereClause;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;

public class DeleteScenarioVisitor extends NetworkVisitorAdapter {

	/**
	 * Outcome recorded by the visits: the STUB variants keep a placeholder where the child was,
	 * the DELETED variants remove the child or its parent, and NOT_SUPPORTED_OPERATION refuses the
	 * deletion.
	 */
	public static enum DeleteScenario {
		CHILD_SHOULD_BE_REPLACED_WITH_STUB,
		CHILD_SHOULD_BE_REPLACED_WITH_STANDARD_STUB,
		CHILD_SHOULD_BE_SIMPLY_DELETED,
		CHILD_SHOULD_BE_DELETED_FROM_PARENT,
		PARENT_SHOULD_BE_DELETED,
		NOT_SUPPORTED_OPERATION
	}

	private AbstractNwNode mGoingToBeDeleted;       // the node that should be deleted from ast (to be traversed)
	private Boolean mDeletingIsAtomic = null;       // whether the node going to be deleted has an atomic type; null until known

	private boolean mForceDeletion = false;         // Force deletion even for branches with atomic return value

	/**
	 * Starting value, returned unchanged when a visit sets nothing.
	 */
	private DeleteScenario mDeleteScenario = DeleteScenario.NOT_SUPPORTED_OPERATION;

	/**
	 * The fields must be set before visitParent, because the parent's visit reads them to locate
	 * the child among its parts.
	 */
	public DeleteScenario getScenario(AbstractNwNode node, boolean forceDeletion) {
		mGoingToBeDeleted = node;
		mForceDeletion = forceDeletion;
		visitParent(node);
		return mDeleteScenario;
	}

	/**
	 * Reads the tree type only once it is needed and caches the answer in mDeletingIsAtomic.
	 */
	private boolean deletingIsAtomic() {
		if (mDeletingIsAtomic == null) {
			IXQTreeTypeNode treeType = mGoingToBeDeleted.getTreeType();
			if (treeType != null) {
				// A null tree type leaves the cache null, so the next call tries again.
				mDeletingIsAtomic = treeType.isAtomicType();
			}
		}
		// An unknown type counts as not atomic.
		return (mDeletingIsAtomic == null) ? false : mDeletingIsAtomic.booleanValue();
	}

    @Override
    public void visit(ObscuredFunctionCall node) {
        // An argument of this kind of call cannot be removed on its own, so the whole call goes.
        mDeleteScenario = DeleteScenario.PARENT_SHOULD_BE_DELETED;
    }

	@Override
	public void visit(TransformingUDFFunctionCall node) {
		processFunctionCall(node);
	}

	@Override
	public void visit(SourcingBuiltinFunctionCall node) {
		processFunctionCall(node);
	}

	@Override
	public void visit(SourcingUDFunctionCall node) {
		processFunctionCall(node);
	}

	@Override
	public void visit(TransformingBuiltinFunctionCall node) {
		processFunctionCall(node);
	}

	private void processFunctionCall(AbstractFunctionCall funcCall) {
		// The minimum arity comes from the function's QName, resolved from the call's AST and
		// looked up in the call's context.
		QName fnName = funcCall.getQName(funcCall.getASTWrapperNode().getToAST());
		int minParamCount = ContextUtil.getMinFuncParamCount(fnName, funcCall.getContext());
		List<AbstractFunctionCall.ArgumentNode> argNodes = funcCall.getArgumentNodes();

		AbstractFunctionCall.ArgumentNode toBeDeleted = null;
		// Matches by equals; the loop has no break, so a later equal argument wins.
		for (AbstractFunctionCall.ArgumentNode argNode : argNodes) {
			if (mGoingToBeDeleted.equals(argNode)) {
				toBeDeleted = argNode;
			}
		}

		// The deleted node is not one of the call's arguments.
		if (toBeDeleted == null) {
			mDeleteScenario = DeleteScenario.NOT_SUPPORTED_OPERATION;
			return;
		}

		// a required argument is replaced, an optional one is dropped
		if (argNodes.size() <= minParamCount) {
			// For example, minimum 2 with 2 arguments: removing one would leave too few, so a
			// standard stub fills the slot. With 3 arguments, 3 > 2, so the argument is simply
			// dropped.
			mDeleteScenario = DeleteScenario.CHILD_SHOULD_BE_REPLACED_WITH_STANDARD_STUB;
		} else {
			mDeleteScenario = DeleteScenario.CHILD_SHOULD_BE_DELETED_FROM_PARENT;
		}

	}

	@Override
	public void visit(AbstractFunctionCall.ArgumentNode node) {
		//argument is started to be deleted
		mDeleteScenario = DeleteScenario.PARENT_SHOULD_BE_DELETED;
	}

	@Override
	public void visit(CompAttributeConstructorNode node) {
		//the name of the attribute can't be deleted
		if (mGoingToBeDeleted.equals(node.getNameExpressionListNode())) {
			// The constructor's name expression must stay.
			mDeleteScenario = DeleteScenario.NOT_SUPPORTED_OPERATION;
		} else {
			// Any content part of a computed constructor can be removed.
			mDeleteScenario = DeleteScenario.CHILD_SHOULD_BE_DELETED_FROM_PARENT;
		}
	}

	@Override
	public void visit(CompElementConstructorNode node) {
		//the name of the element can't be deleted
		if (mGoingToBeDeleted.equals(node.getNameExpressionListNode())) {
			mDeleteScenario = DeleteScenario.NOT_SUPPORTED_OPERATION;
		} else {
			mDeleteScenario = DeleteScenario.CHILD_SHOULD_BE_DELETED_FROM_PARENT;
		}
	}

	@Override
	public void visit(DirAttributeConstructorNode node) {
		// Direct constructors accept removal of any child.
		mDeleteScenario = DeleteScenario.CHILD_SHOULD_BE_DELETED_FROM_PARENT;
	}

	@Override
	public void visit(DirElementConstructorNode node) {
		mDeleteScenario = DeleteScenario.CHILD_SHOULD_BE_DELETED_FROM_PARENT;
	}

	@Override
	public void visit(AttributeListNode node) {
		List<AbstractNwNode> children = node.getChildren();
		// When the deleted node is the only attribute (size 1), the now empty list goes too.
		if (children.size() == 1 && children.get(0).equals(mGoingToBeDeleted)) {
			mDeleteScenario = DeleteScenario.PARENT_SHOULD_BE_DELETED;
		} else {
			mDeleteScenario = DeleteScenario.CHILD_SHOULD_BE_DELETED_FROM_PARENT;
		}
	}

    @Override
    public void visit(FlworNode node) {
        // If the deleted node is not the return body, the scenario is left as it was.
        if (mGoingToBeDeleted.equals(node.getReturnBodyNode())) {
            // deleting the return body takes the whole FLWOR with it
            mDeleteScenario = DeleteScenario.PARENT_SHOULD_BE_DELETED;
        }
    }

    @Override
    public void visit(ForLetClause node) {
        // FLWOR clauses are not deleted through this path.
        mDeleteScenario = DeleteScenario.NOT_SUPPORTED_OPERATION;
    }

    @Override
    public void visit(ForLetExpr node) {
        mDeleteScenario = DeleteScenario.NOT_SUPPORTED_OPERATION;
    }

    @Override
    public void visit(WhereClause node) {
        mDeleteScenario = DeleteScenario.NOT_SUPPORTED_OPERATION;
    }

    @Override
    public void visit(OrderByClause node) {
        mDeleteScenario = DeleteScenario.NOT_SUPPORTED_OPERATION;
    }

	@Override
	public void visit(IfThenElseNode node) {
		// XQuery requires the condition, then and else, so any of them is replaced by a stub.
		mDeleteScenario = DeleteScenario.CHILD_SHOULD_BE_REPLACED_WITH_STUB;
	}

	@Override
	public void visit(TypeSwitchNode node) {
		// The switch condition must remain; deleting the default return removes the whole
		// typeswitch.
		if (mGoingToBeDeleted.equals(node.getSwitchConditionNode())) {
			mDeleteScenario = DeleteScenario.CHILD_SHOULD_BE_REPLACED_WITH_STUB;
		} else if (mGoingToBeDeleted.equals(node.getDefaultReturn())) {
			mDeleteScenario = DeleteScenario.PARENT_SHOULD_BE_DELETED;
		} else {
			List<TypeSwitchNode.TestClause> testClauses = node.getTestClauses();
			TypeSwitchNode.TestClause testClauseToBeDeleted = null;
			// Finds the clause by equals and stops at the first match; if none matches, the
			// scenario stays unchanged.
			for (TypeSwitchNode.TestClause testClause : testClauses) {
                if (mGoingToBeDeleted.equals(testClause)) {
					testClauseToBeDeleted = testClause;
                    break;
				}
			}
			if (testClauseToBeDeleted != null) {
				// For example, 3 clauses means refusal, while 2 or fewer means the whole
				// typeswitch is deleted.
				if (testClauses.size() > 2) {
					mDeleteScenario = DeleteScenario.NOT_SUPPORTED_OPERATION;
				} else {
					mDeleteScenario = DeleteScenario.PARENT_SHOULD_BE_DELETED;
				}
			}
		}
	}

	@Override
	public void visit(TypeSwitchNode.CaseClause node) {
		// Only a case's return expression can be stubbed; its variable or type parts are refused.
		if (mGoingToBeDeleted.equals(node.getReturnNode())) {
			mDeleteScenario = DeleteScenario.CHILD_SHOULD_BE_REPLACED_WITH_STUB;
		} else {
			mDeleteScenario = DeleteScenario.NOT_SUPPORTED_OPERATION;
		}
		
	}

	@Override
	public void visit(TypeSwitchNode.DefaultClause node) {
        // A default clause always keeps a stub in place of the removed part.
        mDeleteScenario = DeleteScenario.CHILD_SHOULD_BE_REPLACED_WITH_STUB;
	}

	@Override
	public void visit(NodeSeqCombinationExpr.UnionExpr node) {
		// Each set operator needs both operands, so the removed one becomes a stub.
		mDeleteScenario = DeleteScenario.CHILD_SHOULD_BE_REPLACED_WITH_STUB;
	}

	@Override
	public void visit(NodeSeqCombinationExpr.IntersectExpr node) {
		mDeleteScenario = DeleteScenario.CHILD_SHOULD_BE_REPLACED_WITH_STUB;
	}

	@Override
	public void visit(NodeSeqCombinationExpr.ExceptExpr node) {
		mDeleteScenario = DeleteScenario.CHILD_SHOULD_BE_REPLACED_WITH_STUB;
	}

	@Override
	public void visit(EnclosedExpressionNode node) {
        // With no parent, there is nothing above this node that could be removed.
        if (node.getParent() == null) {
            // there is no parent that could be deleted
            mDeleteScenario = DeleteScenario.NOT_SUPPORTED_OPERATION;
        } else {
            mDeleteScenario = DeleteScenario.PARENT_SHOULD_BE_DELETED;
        }
	}

	@Override
	public void visit(ExpressionListNode node) {
		// A separate visitor walks the path from this list to report any XML constructor on it.
		HasXmlConstructorInPathVisitor hasXmlConstructorInPathVisitor = new HasXmlConstructorInPathVisitor();
		boolean hasXmlConstrInPath = hasXmlConstructorInPathVisitor.hasXmlConstructorInPath(node);
		// The child is removed outright when deletion is forced, when it sits under an XML
		// constructor, or when its value is not atomic.
		if (mForceDeletion || hasXmlConstrInPath || !deletingIsAtomic()) {
			List<AbstractNwNode> children = node.getChildren();
			// the only child takes its expression list with it
			if (children.size() == 1 && children.get(0).equals(mGoingToBeDeleted)) {
				mDeleteScenario = DeleteScenario.PARENT_SHOULD_BE_DELETED;
			} else {
				mDeleteScenario = DeleteScenario.CHILD_SHOULD_BE_DELETED_FROM_PARENT;
			}
		} else {
			
			// an atomic value reached through a variable, path or function call is replaced
			if (mGoingToBeDeleted.getNodeType() == INwNode.NodeType.VAR_REF
					|| mGoingToBeDeleted.getNodeType() == INwNode.NodeType.PATH_EXPR
					|| mGoingToBeDeleted.getNodeType() == INwNode.NodeType.FUNCTION_CALL
					) {
				// An atomic value from a variable reference, path or function call keeps a stub in
				// the list.
				mDeleteScenario = DeleteScenario.CHILD_SHOULD_BE_REPLACED_WITH_STUB;
			} else {
				// Other atomic children are removed from the list.
				mDeleteScenario = DeleteScenario.CHILD_SHOULD_BE_DELETED_FROM_PARENT;
			}
		}
	}

	@Override
	public void visit(ParameterNode node) {
		// Parameters are never deleted.
		mDeleteScenario = DeleteScenario.NOT_SUPPORTED_OPERATION;
	}

	@Override
	public void visit(QuantifiedExpressionNode node) {
		if (mGoingToBeDeleted.equals(node.getSatisfiesExpression())) {
			// The satisfies expression is required, so it is stubbed.
			mDeleteScenario = DeleteScenario.CHILD_SHOULD_BE_REPLACED_WITH_STUB;
		} else {
			List<QuantifiedExpressionNode.InClause> inClauses = node.getInClauses();
			QuantifiedExpressionNode.InClause inClauseToDelete = null;
			for (QuantifiedExpressionNode.InClause inClause : inClauses) {
				// In-clauses are matched with referes rather than equals.
				if (inClause.referes(mGoingToBeDeleted)) {
					inClauseToDelete = inClause;
					break;
				}
			}
			if (inClauseToDelete != null) {
				// With several in-clauses the deletion is refused; with exactly one, the whole
				// quantified expression goes.
				if (inClauses.size() > 1) {
					mDeleteScenario = DeleteScenario.NOT_SUPPORTED_OPERATION;
				} else {
					mDeleteScenario = DeleteScenario.PARENT_SHOULD_BE_DELETED;
				}
			} else {
				// The node is neither the satisfies expression nor in any in-clause.
				mDeleteScenario = DeleteScenario.NOT_SUPPORTED_OPERATION;
			}
		}
	}

	@Override
	public void visit(EmptyNode node) {
		// Children of empty and default nodes cannot be deleted.
		mDeleteScenario = DeleteScenario.NOT_SUPPORTED_OPERATION;
	}

	@Override
	public void visit(DefaultNode node) {
        mDeleteScenario = DeleteScenario.NOT_SUPPORTED_OPERATION;
	}

	@Override
	public void visit(ValidateExprNode node) {
		// A validate expression goes together with its content.
		mDeleteScenario = DeleteScenario.PARENT_SHOULD_BE_DELETED;
	}

}
