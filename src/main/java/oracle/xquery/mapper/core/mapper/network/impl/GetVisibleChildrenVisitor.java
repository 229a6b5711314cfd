/*
 * Lists the children of a network node that should be shown as separate values, walking only the
 * children FilterValueChildrenVisitor reports. It first decides whether an XML constructor lies
 * above the root, either through HasXmlConstructorInPathVisitor or from the caller, and that flag
 * changes which children count. Without such a constructor, literals and all value expressions are
 * shown. Under one, literals are hidden and value expressions appear only if their tree type is
 * element or attribute. Constructors, if-then-else and special constructor nodes are always shown
 * as a unit, without descending into them.
 */
package oracle.xquery.mapper.core.mapper.network.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.CompAttributeConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.CompElementConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.DirAttributeConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.DirElementConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ExpressionListNode;
import oracle.xquery.mapper.core.mapper.network.nodes.IfThenElseNode;
import oracle.xquery.mapper.core.mapper.network.nodes.LiteralNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ObscuredFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.RelativePathExprNode;
import oracle.xquery.mapper.core.mapper.network.nodes.SpecialConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.TransformingBuiltinFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.TransformingUDFFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.VarRefNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;

public class GetVisibleChildrenVisitor extends AbstractDownwardVisitor {
    private boolean mHasXmlConstructorInPath = false;
    private List<AbstractNwNode> mResultList = new ArrayList<AbstractNwNode>();

    public List<AbstractNwNode> findVisibleChildrenOf(final AbstractNwNode root) {
        final HasXmlConstructorInPathVisitor vis = new HasXmlConstructorInPathVisitor();
        mHasXmlConstructorInPath = vis.hasXmlConstructorInPath(root);
        visitChildren(root);
        return mResultList;
    }

    /**
     * Lets a caller that already knows the constructor-in-path result skip the upward search done
     * by the one-argument overload.
     */
    public List<AbstractNwNode> findVisibleChildrenOf(final AbstractNwNode root,
            final boolean hasXmlConstructorInPath) {
        mHasXmlConstructorInPath = hasXmlConstructorInPath;
        visitChildren(root);
        return mResultList;
    }

    @Override
    public void visit(LiteralNode node) {
        if (!mHasXmlConstructorInPath) {
            mResultList.add(node);
        }
    }
    
    @Override
    public void visit(VarRefNode node) {
    	processAllValueExpressions(node);
    }
    
    @Override
    public void visit(RelativePathExprNode node) {
    	processAllValueExpressions(node);
    } 

    @Override
    public void visit(ObscuredFunctionCall node) {
    	processAllValueExpressions(node);
    }
    
    @Override
	public void visit(TransformingUDFFunctionCall node) {
    	processAllValueExpressions(node);
    }

	@Override
	public void visit(TransformingBuiltinFunctionCall node) {
		processAllValueExpressions(node);
	}
	
    @Override
    public void visit(DirElementConstructorNode node) {
        mResultList.add(node);
    }

    @Override
    public void visit(CompElementConstructorNode node) {
        mResultList.add(node);
    }

    @Override
    public void visit(DirAttributeConstructorNode node) {
        mResultList.add(node);
    }

    @Override
    public void visit(CompAttributeConstructorNode node) {
        mResultList.add(node);
    }

    /**
     * An expression list with at least two children that CheckExprSingleVisitor accepts is shown
     * whole. A list of zero or one child, or one that fails the check, is transparent, and its
     * children are visited instead. The size test uses node.getChildren(), not the filtered
     * getChildren override.
     */
    @Override
    public void visit(ExpressionListNode node) {
        List<AbstractNwNode> children = node.getChildren();
        if (children.size() > 1) {
            CheckExprSingleVisitor exprSingleCheck = new CheckExprSingleVisitor();
            if (exprSingleCheck.isExprSingle(node)) {
                mResultList.add(node);
                return;
            }
        }
        visitChildren(node);
    }
    
    @Override
    public void visit(IfThenElseNode node) {
        mResultList.add(node);
    }
    
    @Override
    public void visit(SpecialConstructorNode node) {
        mResultList.add(node);
    }
    
    @Override
    protected List<AbstractNwNode> getChildren(final AbstractNwNode node) {
        return new FilterValueChildrenVisitor().getValueChildren(node);
    }
    
    private boolean hasXmlObjectType(final AbstractNwNode node) {
        IXQTreeTypeNode treeTypeNode = node.getTreeType();
        return (treeTypeNode.isElement() || treeTypeNode.isAttribute());
    }

    /**
     * For example, a VarRefNode whose tree type is neither element nor attribute is shown when no
     * constructor is on the path but dropped when one is, because hasXmlObjectType is then false.
     */
    private void processAllValueExpressions(final AbstractNwNode valueExpr) {
    	if (!mHasXmlConstructorInPath) {
    		mResultList.add(valueExpr);
    	} else if (hasXmlObjectType(valueExpr)) {
    		mResultList.add(valueExpr);
    	}
    }
}
