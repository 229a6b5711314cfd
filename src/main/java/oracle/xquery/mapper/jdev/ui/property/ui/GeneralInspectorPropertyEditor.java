package oracle.xquery.mapper.jdev.ui.property.ui;

import java.beans.PropertyEditorSupport;
import java.util.Collections;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.jdev.ui.property.model.GeneralExpressionPropertyModel;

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

    @Override
    public String getAsText() {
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
