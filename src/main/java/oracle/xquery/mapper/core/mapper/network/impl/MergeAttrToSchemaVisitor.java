/*
 * Matches the attribute-producing nodes under an element against the attributes that the element's
 * target schema type declares. doMerge puts the schema attributes into a map ordered by
 * SchemaTypeComparator and then walks only the value children. Each matching node has its tree
 * type linked to the schema attribute, and that entry is removed from the map. When doMerge
 * finishes, getNotUsedSchemaAttrs returns the attributes no node claimed. In an if-then-else, each
 * branch claims from its own copy of the map, so an attribute counts as used if either branch
 * matches it.
 */
package oracle.xquery.mapper.core.mapper.network.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.CompAttributeConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.DirAttributeConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EmptyNode;
import oracle.xquery.mapper.core.mapper.network.nodes.IfThenElseNode;
import oracle.xquery.mapper.core.mapper.network.nodes.RelativePathExprNode;
import oracle.xquery.mapper.core.mapper.network.nodes.TransformingBuiltinFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.TransformingUDFFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.VarRefNode;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.util.SchemaTypeComparator;

/**
 * A visitor that identifies whether an attribute source node represents an existing attribute in the schema as a target.
 */

public class MergeAttrToSchemaVisitor extends AbstractDownwardVisitor {
	
	/**
	 * The schema attributes not yet claimed; it is null until doMerge runs, so
	 * getNotUsedSchemaAttrs must be called after it.
	 */
	private TreeMap<IXQTreeTypeNode, IXQTreeTypeNode> mSchemaAttrMap;

	public void doMerge(AbstractNwNode ownerElement) {
		mSchemaAttrMap = new TreeMap<IXQTreeTypeNode, IXQTreeTypeNode>(new SchemaTypeComparator());
		
		// The owner's tree type must not be null. When it has no target type, the map stays empty
		// and the unused list is empty.
		IXQTreeTypeNode elemSchemaType = ownerElement.getTreeType().getTargetType();
		if (null == elemSchemaType) {
		    return;
	    }
		
		for (ITreeTypeNode child : elemSchemaType.getChildren()) {
			if ((child instanceof IXQTreeTypeNode) && (((IXQTreeTypeNode)child).isAttribute())) {
				// Keys are compared with SchemaTypeComparator, so two schema children that compare
				// as equal take up a single entry.
				mSchemaAttrMap.put((IXQTreeTypeNode)child, (IXQTreeTypeNode)child);
			}			
		}	
		
		visitChildren(ownerElement);		
	}
	

	public List<IXQTreeTypeNode> getNotUsedSchemaAttrs() {		
		return new ArrayList<IXQTreeTypeNode>(mSchemaAttrMap.values());
	}

	
	@Override
	public void visit(VarRefNode node) {
	    identifyAttr(node);
	}


    @Override
    public void visit(RelativePathExprNode node) {
        identifyAttr(node);
    }


    @Override
    public void visit(TransformingUDFFunctionCall node) {
        identifyAttr(node);
    }


    @Override
    public void visit(TransformingBuiltinFunctionCall node) {
        identifyAttr(node);
    }


    @Override
    public void visit(DirAttributeConstructorNode node) {
        identifyAttr(node);
    }


    @Override
    public void visit(CompAttributeConstructorNode node) {
        identifyAttr(node);
    }


    @Override
	public void visit(IfThenElseNode node) {
		// Only the then and else branches are visited here; the node's other children are not
		// walked.
		TreeMap<IXQTreeTypeNode, IXQTreeTypeNode> originalMap = mSchemaAttrMap;
		
		
		AbstractNwNode thenNode = node.getThenNode();
		AbstractNwNode elseNode = node.getElseNode();
		
    	boolean isEmptyThen = ((null == thenNode) || (thenNode instanceof EmptyNode));
    	boolean isEmptyElse = ((null == elseNode) || (elseNode instanceof EmptyNode));
    	
    	// When one branch is missing or empty, the other branch is walked on the shared map. When
    	// both are empty, nothing is visited.
    	boolean mergeCurrentWork = !(isEmptyThen || isEmptyElse);
    	
    	if (mergeCurrentWork) {
    		// The then branch changes the current map and the else branch gets the untouched
    		// clone. For example, with schema attributes {a,b,c}, where then uses a and else uses
    		// b, the then map is left as {b,c} and the else map as {a,c}.
    		originalMap = (TreeMap<IXQTreeTypeNode, IXQTreeTypeNode>)mSchemaAttrMap.clone();
    		
    		thenNode.accept(this);
    		TreeMap<IXQTreeTypeNode, IXQTreeTypeNode> thenMap = mSchemaAttrMap;   		
    		
    		mSchemaAttrMap = originalMap;
    		elseNode.accept(this);
    		
    		// Keeps only entries that neither branch claimed. In the example above, {c} remains.
    		mSchemaAttrMap.keySet().retainAll(thenMap.keySet());
    		   		
    	} else {
    		if (!isEmptyThen) {
    			thenNode.accept(this);
    		} else if (!isEmptyElse) {
    			elseNode.accept(this);
    		}  		
    	}
	}


	private void identifyAttr(AbstractNwNode attrNode) {
        IXQTreeTypeNode attrTreeType = attrNode.getTreeType();
        if ((null == attrTreeType) || (!attrTreeType.isAttribute())) {
            return;            
        }
        // The lookup uses the comparator, so the node's tree type only has to compare equal to the
        // schema attribute. Because the entry is removed, a later node matching the same attribute
        // gets no target type.
        IXQTreeTypeNode attrSchemaType = mSchemaAttrMap.get(attrTreeType);
        if (null != attrSchemaType) {
            attrTreeType.setTargetType(attrSchemaType);
            mSchemaAttrMap.remove(attrSchemaType); 
        }
    }
	
	@Override
	protected List<AbstractNwNode> getChildren(AbstractNwNode node) {
		// Limits the walk to value children, as worked out by FilterValueChildrenVisitor.
		return new FilterValueChildrenVisitor().getValueChildren(node);
	}

}
