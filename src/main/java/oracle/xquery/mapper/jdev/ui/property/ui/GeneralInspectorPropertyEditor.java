package oracle.xquery.mapper.jdev.ui.property.ui;

import java.beans.PropertyEditorSupport;
import java.util.Collections;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.FlworNode;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.jdev.ui.property.model.GeneralExpressionPropertyModel;
import oracle.xquery.mapper.jdev.ui.property.model.ScopePropertyModel;

/**
 * Inspector editor of the expression of the selected mapper node: shows the expression text and
 * writes an edited text back into the query.
 */
public class GeneralInspectorPropertyEditor extends PropertyEditorSupport {
    private final GeneralExpressionPropertyModel m_model;

    public GeneralInspectorPropertyEditor(GeneralExpressionPropertyModel model) {
        m_model = model;
    }

    @Override
    public Object getValue() {
        return m_model.getXQueryText();
    }

    /**
     * The text of the model's row; the row of a FLWOR lists its for and let clauses.
     */
    @Override
    public String getAsText() {
        if (m_model instanceof ScopePropertyModel) {
            StringBuilder clauses = new StringBuilder();
            for (AbstractNwNode child : ((FlworNode)((ScopePropertyModel)m_model).getFLOWRNode()).getChildren()) {
                if (child.getNodeType() == INwNode.NodeType.FOR_LET_CLAUSE) {
                    clauses.append(clauses.length() > 0 ? " " : "").append(child.getASTWrapperNode().getSourceCode());
                }
            }
            return clauses.toString();
        }
        return m_model.getXQueryText();
    }

    /**
     * Rewrites the node's expression; unchanged text changes nothing.
     */
    @Override
    public void setAsText(String text) {
        if (text != null && !text.equals(m_model.getXQueryText())) {
            m_model.setExpression(text, Collections.<INamespaceDecl, CodeChange>emptyMap());
            firePropertyChange();
        }
    }
}
