/*
 * Sets the condition of a where clause by delegating to the editor of the enclosing FLWOR node,
 * then applies namespace declarations for the new text.
 */
package oracle.xquery.mapper.core.mapper.network.nodes.editors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.mapper.network.nodes.FlworNode;
import oracle.xquery.mapper.core.mapper.network.nodes.WhereClause;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;

/**
 * Code editor for WhereClause within a FLWOR expression.
 */
public class WhereClauseEditor extends AbstractNodeEditor<WhereClause> {

    public WhereClauseEditor(WhereClause node) {
        super(node);
    }
    
    public List<CodeChange> setExpression(String expression, Map<INamespaceDecl, CodeChange> nsDeclsToAdd) {
        List<CodeChange> cc = new ArrayList<CodeChange>();
        // The clause's parent is its FlworNode, and setWhereClause produces the actual clause
        // edits. Unlike the other editors, the namespace step runs after these changes are already
        // in the list.
        FlworNode flworNode = m_node.getParent();
        cc.addAll(flworNode.getEditor().setWhereClause(expression));
        populateNsDecl(cc, nsDeclsToAdd);
        return cc;        
    }
}
