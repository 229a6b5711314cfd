/*
 * Walks upward from a starting node and reports whether any computed or direct element or
 * attribute constructor is met along the way; each of the four constructor visits just sets the
 * flag.
 */
package oracle.xquery.mapper.core.mapper.network.impl;

import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.CompAttributeConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.CompElementConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.DirAttributeConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.DirElementConstructorNode;

public class HasXmlConstructorInPathVisitor extends AbstractUpwardVisitor {

    private boolean mHasXmlConstructorInPath = false;           

    /**
     * The starting node is itself accepted, so a constructor start node gives true. The flag is
     * never reset, so a reused instance keeps returning true once it has been set.
     */
    public boolean hasXmlConstructorInPath(final INwNode startFrom) {
        startFrom.accept(this);
        return mHasXmlConstructorInPath;
    }
      
    @Override
    public void visit(final CompElementConstructorNode node) {
        mHasXmlConstructorInPath = true;
    }
    
    @Override
    public void visit(final DirElementConstructorNode node) {
    	mHasXmlConstructorInPath = true;
	}
    
    @Override
    public void visit(final CompAttributeConstructorNode node) {
        mHasXmlConstructorInPath = true;
    }

    @Override
    public void visit(final DirAttributeConstructorNode node) {
    	mHasXmlConstructorInPath = true;
	}
}
