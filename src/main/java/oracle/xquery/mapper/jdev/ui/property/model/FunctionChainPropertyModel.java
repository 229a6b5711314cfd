/*
 * Shows the transformation row of the shared property table for a function chain. The edited node
 * is the transform of the transformation tree's root, fetched once in the constructor and handed
 * to the parent, so reading, writing and the XDBC context all go through that node.
 */
package oracle.xquery.mapper.jdev.ui.property.model;

import oracle.ide.Context;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.ui.mapper.model.functionstree.FunctionsContainerModel;
import oracle.xquery.mapper.jdev.ui.property.XQueryGraphicalEditorSelectionManager;

/**
 * Property Model for a function chain (transformation), editing the expression
 * of the transformation tree's root transform node.
 */
public class FunctionChainPropertyModel extends GeneralExpressionPropertyModel {

    /**
     * Container model the edited transform node was taken from.
     */
    private FunctionsContainerModel m_fccModel;

    public FunctionChainPropertyModel(XQueryGraphicalEditorSelectionManager manager, Context ideCtx, 
                                      FunctionsContainerModel fccModel, INetworkEditor networkEditor) {
        // A transform that is not an AbstractNwNode makes this cast throw ClassCastException.
        super(manager, ideCtx, (AbstractNwNode)fccModel.getTransformationTree().getRootNode().getTransform(), networkEditor);
        m_fccModel = fccModel;
    }
    
    public String getTargetDisplayName() { return I18NXQueryUtils.getExtensionXmlResource("transformation"); }
    
    public void invalidateValueData() { return; }
    
    public oracle.xml.xquery.xdbc.Context getXDBCContext() { return m_node.getContext(); }
    
    // override so that row 0, called from parent class, is actually row 2 (the transformation row)
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Row 0 maps to ROWS index 2, the transformation entry.
        rowIndex += 2;
        return super.getValueAt(rowIndex, columnIndex);        
    }
        
    /**
     * Walks up from the node's parent, not the node itself, to the nearest direct element or
     * attribute constructor. It returns that constructor's parent, or the constructor when it has
     * no parent, and returns null when no such ancestor exists or the node is null.
     */
    private AbstractNwNode uptoConstructorNode(AbstractNwNode node) {
        AbstractNwNode parent = node;
        while (true) {
            if (parent == null)
                break;
            parent = parent.getParent();
            if (parent != null) {
                INwNode.NodeType type = parent.getNodeType();
                if (type == INwNode.NodeType.DIR_ELEM_CONSTRUCTOR || type == INwNode.NodeType.DIR_ATTR_CONSTRUCTOR) {
                    return parent.getParent() == null ? parent : parent.getParent();
                }
            }
        }
        return null;
    }
}
