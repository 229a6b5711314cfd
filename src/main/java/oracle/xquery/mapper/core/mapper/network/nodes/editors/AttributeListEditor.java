package oracle.xquery.mapper.core.mapper.network.nodes.editors;

import java.util.List;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.AttributeListNode;
import oracle.xquery.mapper.core.mapper.network.nodes.DirElementConstructorNode;

/**
 * Implements the actual editing of the AttributeList node.
 */
public class AttributeListEditor extends AbstractNodeEditor<AttributeListNode> {

    public AttributeListEditor(AttributeListNode node) {
        super(node);
    }

    /**
     * Delegates node removal to parents editor.
     * 
     * @param node attribute node
     * @return code changes needed to remove given attribute from parent node
     */
    @Override
    public List<CodeChange> cutChild(AbstractNwNode node) {
        // The parent must be a DirElementConstructorNode, and removal is computed by that
        // element's editor. With assertions off, any other parent fails at the cast.
        AbstractNwNode parent = m_node.getParent();
        assert parent instanceof DirElementConstructorNode;
        return ((DirElementConstructorNode)parent).getEditor().cutChild(node);
    }
}
