/*
 * Gathers the element and attribute values reachable below a network node, filtered by three flags
 * the caller passes. The flags are stored in fields before the traversal, which walks only the
 * children that FilterValueChildrenVisitor reports through the getChildren override. Constructor
 * nodes are kept or dropped by the flag for their own kind and are not descended into. Variable
 * references, relative paths and transforming function calls are kept according to their tree
 * type.
 */
package oracle.xquery.mapper.core.mapper.network.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.CompAttributeConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.CompElementConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.DirAttributeConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.DirElementConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.RelativePathExprNode;
import oracle.xquery.mapper.core.mapper.network.nodes.TransformingBuiltinFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.TransformingUDFFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.VarRefNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;

public class GetValueChildrenVisitor extends AbstractDownwardVisitor {

	private List<AbstractNwNode> mResultList = new ArrayList<AbstractNwNode>();
	
	/**
	 * These three flags hold for one search and are overwritten by each findValueChildrenOf call,
	 * so they must be set before visitChildren runs.
	 */
	private boolean mLookForDirAttributes;
	private boolean mLookForCompAttributes;
	private boolean mLookForElements;
	
	
	public List<AbstractNwNode> findValueChildrenOf(final AbstractNwNode root,
            final boolean lookForDirAttributes,
            final boolean lookForCompAttributes,
            final boolean lookForElements) {
        mLookForDirAttributes = lookForDirAttributes;
        mLookForCompAttributes = lookForCompAttributes;
        mLookForElements = lookForElements;
        visitChildren(root);  // we intentionally want to start from the children of the startNode,
        // this will avoid adding the startNode
        return mResultList;
    }

	@Override
	public void visit(VarRefNode node) {
		processNonConstructorClause(node);
	}

	@Override
	public void visit(RelativePathExprNode node) {
		processNonConstructorClause(node);
	}

	@Override
	public void visit(TransformingUDFFunctionCall node) {
		processNonConstructorClause(node);
	}

	@Override
    public void visit(TransformingBuiltinFunctionCall node) {
		processNonConstructorClause(node);
	}
	
	@Override
	public void visit(DirElementConstructorNode node) {
		if (mLookForElements) {
			mResultList.add(node);
		}
	}

	@Override
	public void visit(CompElementConstructorNode node) {
		if (mLookForElements) {
			mResultList.add(node);
		}
	}

	@Override
	public void visit(DirAttributeConstructorNode node) {
		if (mLookForDirAttributes) {
			mResultList.add(node);
		}
	}

	@Override
	public void visit(CompAttributeConstructorNode node) {
		if (mLookForCompAttributes) {
			mResultList.add(node);
		}
	}

	@Override
    protected List<AbstractNwNode> getChildren(final AbstractNwNode node) {
        return new FilterValueChildrenVisitor().getValueChildren(node);
    }
		
    /**
     * Non-constructor nodes are judged by type: an element-typed node needs only the element flag,
     * and an attribute-typed node passes if either attribute flag is set, so the direct/computed
     * split filters only constructors. For example, with only lookForDirAttributes true, an
     * attribute-typed VarRefNode is added but a CompAttributeConstructorNode is not.
     */
    private void processNonConstructorClause(AbstractNwNode node) {
    	IXQTreeTypeNode treeTypeNode = node.getTreeType();
		if (mLookForElements && treeTypeNode.isElement()) {
			mResultList.add(node);
		}
		if ((mLookForDirAttributes || mLookForCompAttributes) && treeTypeNode.isAttribute()) {
			mResultList.add(node);
		}
	}
	
}
