package oracle.xquery.mapper.jdev.ui.property.model;

import java.util.List;
import java.util.Map;

import oracle.ide.Context;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.FlworNode;
import oracle.xquery.mapper.core.mapper.network.nodes.IExpressionSnippetProvider;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.AbstractNodeEditor;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.jdev.ui.property.XQueryGraphicalEditorSelectionManager;

/**
 * Property Model for the where or order by condition of a FLWOR.
 */
public class FilterPropertyModel extends GeneralExpressionPropertyModel {
    
    private boolean m_isWhere; // determines context; where or orderby
    private FlworNode m_flworNode; // associated flwor

    public FilterPropertyModel(XQueryGraphicalEditorSelectionManager manager, 
                                Context ideCtx, FlworNode flworNode, 
                                AbstractNwNode conditionNode, boolean isWhere,
                                INetworkEditor networkEditor) {
        super(manager, ideCtx, conditionNode, networkEditor);
        m_isWhere = isWhere;
        m_flworNode = flworNode;
    }
    
    // override to take the property model logic for Where vs. Orderby
    public String getTargetDisplayName() {
        if (m_isWhere)
            return titles[0];
        return titles[1];
    }
    
    // override so that row 0, called from parent class, is actually row 1 (the filter row)
    public Object getValueAt(int rowIndex, int columnIndex) {
        rowIndex++;
        return super.getValueAt(rowIndex, columnIndex);
    }
    
    // override, nothing to invalidate
    public void invalidateValueData() {
        return;
    }
    
    public FlworNode getFLWORNode() { return m_flworNode; }
        
    /**
     * Returns the expression of the condition node, or an empty string if there is none.
     */
    public String getXQueryText() {
        // A null node means the clause does not exist yet. A non-null node must implement
        // IExpressionSnippetProvider, or the cast throws.
        return m_node == null ? "" : ((IExpressionSnippetProvider)m_node).getExpression();
    }
    
    /**
     * Uses the Context of the FLWOR's return body node.
     */
    public oracle.xml.xquery.xdbc.Context getXDBCContext() {
        // This reads from the FLWOR's return body node rather than m_node, so it also works before
        // a where or order by clause exists, when m_node is null.
        return m_flworNode.getReturnBodyNode().getContext();
    }
        
    /**
     * Override so that this can create the where and orderby items
     * of a FLWOR as well.
     */
    public boolean setExpression(String xqueryText, Map<INamespaceDecl, CodeChange> nsDecls) {
        // With no condition node, the clause is created through the FLWOR's editor rather than set
        // on a node.
        if (m_node != null) {
            return super.setExpression(xqueryText, nsDecls);
        }
        else {
            // Create the where or order by section in the FLWOR xquery.
            // Note: m_isWhere determines where or orderby
            List<CodeChange> changes = null;
            if (m_isWhere) {
                changes = m_flworNode.getEditor().setWhereClause(xqueryText);
            }
            else {
                changes = m_flworNode.getEditor().setOrderByClause(xqueryText);
            }
            // This runs before the emptiness test, so it is also handed a null or empty list.
            AbstractNodeEditor.populateNsDecl(changes, nsDecls);
            if ((changes != null) && !changes.isEmpty()) {
                m_networkEditor.commitChanges(m_manager.getGraphicalView().getCommandProcessor(), changes);
                return true;
            }
        }
        return false;
    }
    /**
     * Index 0 is the where title and index 1 the order by title, matching getTargetDisplayName.
     * The strings are looked up once, at class initialization.
     */
    private static String[] titles = {I18NXQueryUtils.getResource("where.condition"), I18NXQueryUtils.getResource("orderby.condition")};
}
