package oracle.xquery.mapper.core.mapper.network.nodes;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.IReferableNodeEditor;

/**
 * Base for the node kinds that bind a variable which other nodes refer to: for/let, group by and
 * function parameters. The twin of UnReferableNode.
 */
public abstract class ReferableNode extends AbstractNwNode implements ISourcingNode {

    private QName m_varName;

    protected ReferableNode(INwNode.NodeType type) {
        super(type);
    }

    protected ReferableNode(XQueryASTWrapperNode node,
                            AbstractNwNode parent, INwNode.NodeType type) {
        super(node, parent, type);
    }

    /**
     * The editor of a referable node can rename its variable.
     */
    @Override
    public abstract IReferableNodeEditor getEditor();

    public QName getVariableName() {
        return m_varName;
    }

    protected void setVariableName(QName varName) {
        m_varName = varName;
    }
}
