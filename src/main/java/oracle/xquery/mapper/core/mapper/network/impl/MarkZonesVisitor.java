package oracle.xquery.mapper.core.mapper.network.impl;

import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EnclosedExpressionNode;
import oracle.xquery.mapper.core.mapper.network.nodes.FlworNode;
import oracle.xquery.mapper.core.mapper.network.nodes.IfThenElseNode;
import oracle.xquery.mapper.core.mapper.network.nodes.TypeSwitchNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.model.util.IZoneable;

/**
 * A visitor implementation that visits nodes on the network and marks the tree nodes as zones. The tree nodes are the 
 * nodes in the type hierarchy, not the network itself. An example would be an if-then-else node on the network that has 
 * a type tree node for the then-node and one for the else-node. Both of them need to be marked as zones.
 * 
 */
public class MarkZonesVisitor extends AbstractDownwardVisitor {

	@Override
	public void visit(EnclosedExpressionNode node) {
	    // parent is null for root nodes, and it can be ok for them to be null
	    if ( null != node.getParent() ) { 
	        markAsZone(node);
	    }
		visitChildren(node);
	}	
	
	@Override
	public void visit(IfThenElseNode node) {
		// Both branches are marked before the children are visited.
		markAsZone(node.getThenNode());
		markAsZone(node.getElseNode());
		visitChildren(node);
	}

	@Override
	public void visit(FlworNode node) {
	    // Unlike an enclosed expression, a FLWOR node is marked whether or not it has a parent.
	    markAsZone(node);
	    visitChildren(node);
	}

    @Override
    public void visit(TypeSwitchNode.CaseClause node) {
        markAsZone(node.getReturnNode());
        visitChildren(node);
    }
    
    @Override
    public void visit(TypeSwitchNode.DefaultClause node) {
        markAsZone(node.getReturnNode());
        visitChildren(node);
    }

	private void markAsZone(AbstractNwNode policy) {
	    IXQTreeTypeNode type = policy.getTreeType();
	    // A null tree type, or one that does not implement IZoneable, is skipped without error.
	    if ((null != type) && (type instanceof IZoneable)) {
	        ((IZoneable)type).setZone(true);
	        ((IZoneable)type).setZone(true);
	    }
	}

}
