/*
 * Editor for an order-by clause that hands expression changes to the parent FLWOR's editor instead
 * of editing the clause text itself.
 */
package oracle.xquery.mapper.core.mapper.network.nodes.editors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.mapper.network.nodes.FlworNode;
import oracle.xquery.mapper.core.mapper.network.nodes.OrderByClause;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;

public class OrderByClauseEditor extends AbstractNodeEditor<OrderByClause> {
    public OrderByClauseEditor(OrderByClause node) {
        super(node);
    }

    public List<CodeChange> setExpression(String expression, 
                                          Map<INamespaceDecl, 
                                          CodeChange> nsDeclsToAdd) {
        // The FLWOR editor's order-by changes are collected first; the same list is then passed,
        // with nsDeclsToAdd, to populateNsDecl before it is returned.
        List<CodeChange> cc = new ArrayList<CodeChange>();
        // getParent returns the FlworNode directly, so no cast is needed.
        FlworNode flworNode = m_node.getParent();
        cc.addAll(flworNode.getEditor().setOrderByClause(expression));
        populateNsDecl(cc, nsDeclsToAdd);
        return cc;
    }

}
