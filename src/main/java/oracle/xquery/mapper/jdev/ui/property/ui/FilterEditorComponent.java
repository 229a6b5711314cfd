/*
 * Shows the filter expression of a FilterPropertyModel in an editor next to a tree of context
 * variables, and writes edited text back to that model. onInitialize and onUpdate both store the
 * model in the inherited m_cachedModel and then rebuild the tree and editor settings through
 * populateWithModel. onApply is the only path that changes the model, and it changes it only when
 * the editor has no errors and the text has changed. populateWithModel uses the selected node, or
 * else the node representation of the model's FLWOR node, and leaves the editor as it is when no
 * node is found.
 */
package oracle.xquery.mapper.jdev.ui.property.ui;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultTreeModel;
import javax.xml.namespace.QName;

import oracle.bali.inspector.PropertyModel;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;
import oracle.xquery.mapper.core.model.extension.IXQueryExtensionFacility;
import oracle.xquery.mapper.core.model.extension.impl.DefaultExtensionFacility;
import oracle.xquery.mapper.core.model.extension.impl.DelegatingExtensionFacility;
import oracle.xquery.mapper.jdev.ui.property.model.FilterPropertyModel;
import oracle.xquery.mapper.jdev.ui.source.config.IXQueryExpressionConfig;
import oracle.xquery.mapper.jdev.ui.source.plugins.IBasicSourceDropDelegate;
import oracle.xquery.mapper.jdev.ui.source.plugins.insight.IXQueryInsightItemsProvider;
import oracle.xquery.mapper.jdev.ui.source.plugins.insight.IXQueryInsightSuppressor;

/**
 * A TreeAndBoxGUIComponent that presents an XQuery filter expression for editing.
 */
public class FilterEditorComponent extends TreeAndBoxGUIComponent {
    public FilterEditorComponent() {
        super();
    }

    /**
     * Only a FilterPropertyModel is handled; for any other model type nothing is cached or shown.
     */
    public void onInitialize(PropertyModel propertyModel) {
        if (propertyModel instanceof FilterPropertyModel) {
            m_cachedModel = propertyModel;
            FilterPropertyModel model = (FilterPropertyModel)propertyModel;
	    populateWithModel(model);
	}
    }

    public void onApply(PropertyModel propertyModel) {
        // When the editor reports errors nothing is written back, so text that fails to check
        // never reaches the model.
        if (propertyModel instanceof FilterPropertyModel && !editorHasErrors()) {
	    FilterPropertyModel model = (FilterPropertyModel)propertyModel;
            String currentXQueryText = getCurrentXQueryText();
            // A null text, or text equal to what the model already holds, skips setExpression, so
            // an unchanged expression is not set again; the new text is passed with an empty map.
            if ((currentXQueryText != null) && !currentXQueryText.equals(model.getXQueryText()))
	        model.setExpression(getCurrentXQueryText(), Collections.EMPTY_MAP);
	}
    }

    public void onUpdate(final PropertyModel model) {
        // The superclass handles the update first, and only then is the model cached and the tree
        // rebuilt.
        super.onUpdate(model);
        if (model instanceof FilterPropertyModel) {
            m_cachedModel = model;
	    populateWithModel((FilterPropertyModel)model);
        }
    }

    private void populateWithModel(final FilterPropertyModel model) {
        VariablesRootNode root = new VariablesRootNode(I18NXQueryUtils.getResource("variables"));
        // An explicitly selected node takes priority over the FLWOR node's representation.
        AbstractNwNode node = model.getSelectedNode()!=null ? model.getSelectedNode() : model.getFLWORNode().getNodeRep();
        if (node!=null) {
            final Context xdbcContext = model.getXDBCContext() ;
            final String text = model.getXQueryText();
            // The variables offered in the tree come from the model's XDBC context, and a null or
            // empty map leaves the tree with just its root.
            Map contextVariables = xdbcContext.getAllVariables();
            if ((contextVariables != null) && !contextVariables.isEmpty()) {
                // build the list of context variables
                for (Object variableObj: contextVariables.values()) {
                    Variable v = (Variable)variableObj;
                    Context variableContext = v.getContext();
                    QName varName = v.getName().asQName();
                    // Variables whose local name begins with "$" are left out of the tree.
                    if (varName.getLocalPart().startsWith("$")) continue;
                    // The variable's return type is turned into a type tree node so the variable
                    // can be expanded in the tree by its type.
                    XQueryType xqType = v.returnType(true);
                    IXQTreeTypeNode treeNode = TreeTypeFactory.createXQTypeNode(xqType);
                    root.addChild(new VariableRootNode(root, treeNode, varName, variableContext));
                }
            }
            
            // The config captures xdbcContext and text when the tree is built, so later changes to
            // the model show up only after another populate.
            update(new DefaultTreeModel(root), new IXQueryExpressionConfig() {
                public IXQueryExtensionFacility getExtensionFacility() {
                    // If the selection manager has an XQuery model, its extension facility is
                    // wrapped together with the XDBC context; otherwise a default facility built
                    // from the IDE context is used.
                    return (model.getSelectionManager()!=null && model.getSelectionManager().getXQueryModel()!=null)? 
                            new DelegatingExtensionFacility(model.getSelectionManager().getXQueryModel().getExtensionFacility(), 
                                    xdbcContext) :
                            new DefaultExtensionFacility(null, model.getIdeContext()); 
                }
                public String getExpressionString() {
                    return text;
                }
                // The expression has no backing file, so null is returned.
                public File getSourceFile() {
                    return null;
                }
                // This returns null, while the two insight methods below return empty lists.
                public List<IBasicSourceDropDelegate> getDropDelegates() {
                    return null;
                }
                // An empty list means no suppressors are added for this editor.
                public List<IXQueryInsightSuppressor> getInsightSuppressors() {
                    return Collections.emptyList();
                }
                // No insight providers are added beyond the defaults.
                public List<IXQueryInsightItemsProvider> getAdditionalInsightProviders() {
                    return Collections.emptyList();
                }
            });
        }
    }
}
