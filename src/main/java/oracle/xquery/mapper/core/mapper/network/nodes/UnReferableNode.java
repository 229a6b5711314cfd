/*
 * Abstract base for network nodes that adds no members; both constructors pass straight to
 * AbstractNwNode, one without an AST node or parent.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;

public abstract class UnReferableNode extends AbstractNwNode {

    protected UnReferableNode(INwNode.NodeType type) {
        super(type);
    }

    protected UnReferableNode(XQueryASTWrapperNode node,
                              AbstractNwNode parent, INwNode.NodeType type) {
        super(node, parent, type);
    }
}
