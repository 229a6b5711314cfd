/*
 * Shows the for/let clauses row for a selected FLWOR node. It carries out clause reorders and
 * other clause changes by committing CodeChange lists through the network editor with the command
 * processor of the selection manager's graphical view. The FLWOR's expression cannot be set
 * through this model.
 */
package oracle.xquery.mapper.jdev.ui.property.model;

import java.util.List;
import java.util.Map;

import oracle.ide.Context;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EditorUtility;
import oracle.xquery.mapper.core.mapper.network.nodes.FlworNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetClause;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.jdev.ui.property.XQueryGraphicalEditorSelectionManager;

/**
 * Property Model used when the scope (a FLWOR) is selected. 
 * It allows the for/let clauses to be reordered and changes to be committed.
 */
public class ScopePropertyModel extends GeneralExpressionPropertyModel {
    
    public static final String PI_FLOWR_HELP_ID = "f1_xqry_flwr_edit";
    
    public ScopePropertyModel(XQueryGraphicalEditorSelectionManager manager, Context ideCtx, 
                AbstractNwNode flworNode, INetworkEditor networkEditor) {
        super(manager, ideCtx, flworNode, networkEditor);
    }
    
    public String getTargetDisplayName() { return I18NXQueryUtils.getExtensionXmlResource("f.l.clauses"); }
    
    public void invalidateValueData() { return; }
    
    /**
     * Returns the node given to the constructor; moveFLClause casts it to FlworNode, so it must
     * have been built with one.
     */
    public INwNode getFLOWRNode() { return m_node; }
    
    /**
     * With test set, only reports whether swapping the two clauses would yield changes and commits
     * nothing; otherwise returns the commit's own result. An empty or null change list gives false
     * either way.
     */
    public boolean moveFLClause(ForLetClause first, ForLetClause second, boolean test) {
        List<CodeChange> changes = EditorUtility.reorderFLClauses((FlworNode)getFLOWRNode(), first, second);
        if (changes != null && !changes.isEmpty()) {
            if (!test)
                return m_networkEditor.commitChanges(m_manager.getGraphicalView().getCommandProcessor(), changes);
            else
                return true;
        }
        return false;
    }
    
    public void commitChanges(List<CodeChange> changes) {
        // Passes the list on without checking for null or empty, unlike createCombination.
        m_networkEditor.commitChanges(m_manager.getGraphicalView().getCommandProcessor(), changes);
    }
    
    /**
     * Override for Scope: the expression cannot be edited.
     */
    public boolean setExpression(String xqueryText, Map<INamespaceDecl, CodeChange> nsDecls) {
        return false;
    }
    
    // Commits the given changes, if there are any.
    public boolean createCombination(List<CodeChange> changes) {
        // Returns the commit's own result, or false when there is nothing to commit.
        if (changes != null && !changes.isEmpty())
            return m_networkEditor.commitChanges(m_manager.getGraphicalView().getCommandProcessor(), changes);
        return false;
    }
    
    // override so that row 0, called from parent class, is actually row 3 (the f.l. clauses row)
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Row 0 maps to ROWS index 3, the for/let clauses entry.
        rowIndex += 3;
        return super.getValueAt(rowIndex, columnIndex);
    }
    
    public String getHelpTopic() {
        return PI_FLOWR_HELP_ID;
    }
}
