/*
 * Generic abstract base for editors of FLWOR clause nodes; its only member passes the node to
 * AbstractNodeEditor.
 */
package oracle.xquery.mapper.core.mapper.network.nodes.editors;

import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;

public abstract class FlworClauseEditor <NodeType extends AbstractNwNode>  extends AbstractNodeEditor <NodeType>{

    public FlworClauseEditor(NodeType node) {
        super(node);
    }
}
