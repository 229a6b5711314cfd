/*
 * Shows an expression from a GeneralExpressionPropertyModel in an editor next to a tree of context
 * variables, and writes the edited text back to that model. onInitialize and onUpdate both store
 * the model in the inherited m_cachedModel and call populateWithPropertyModel, which builds the
 * variable tree and the editor settings. onApply changes the model only when the editor has no
 * errors and the text differs from what the model holds. Unlike the filter editor, there is no
 * fallback node: without a selected node the editor is left as it is.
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
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;
import oracle.xquery.mapper.core.model.extension.IXQueryExtensionFacility;
import oracle.xquery.mapper.core.model.extension.impl.DefaultExtensionFacility;
import oracle.xquery.mapper.core.model.extension.impl.DelegatingExtensionFacility;
import oracle.xquery.mapper.jdev.ui.property.model.GeneralExpressionPropertyModel;
import oracle.xquery.mapper.jdev.ui.source.config.IXQueryExpressionConfig;
import oracle.xquery.mapper.jdev.ui.source.plugins.IBasicSourceDropDelegate;
import oracle.xquery.mapper.jdev.ui.source.plugins.insight.IXQueryInsightItemsProvider;
import oracle.xquery.mapper.jdev.ui.source.plugins.insight.IXQueryInsightSuppressor;

/**
 * A TreeAndBoxGUIComponent that presents an XQuery expression for editing.
 */
public class GeneralExpressionEditorComponent extends TreeAndBoxGUIComponent {
    public GeneralExpressionEditorComponent() {
        super();
    }

    /**
     * Models of any other type are ignored, and the cached model stays unchanged.
     */
    public void onInitialize(PropertyModel propertyModel) {
        if (propertyModel instanceof GeneralExpressionPropertyModel) {
            m_cachedModel = propertyModel;
            populateWithPropertyModel((GeneralExpressionPropertyModel)propertyModel);
        }
    }

    public void onApply(PropertyModel propertyModel) {
        // Writing back is skipped while the editor shows errors, so only text that passes the
        // check reaches the model.
        if (propertyModel instanceof GeneralExpressionPropertyModel && !editorHasErrors()) {
            GeneralExpressionPropertyModel pModel = (GeneralExpressionPropertyModel)propertyModel;
            String currentXQueryText = getCurrentXQueryText();
            // Null text, or text equal to the model's own, leaves the model alone; otherwise the
            // text is set with an empty map.
            if ((currentXQueryText != null) && !currentXQueryText.equals(pModel.getXQueryText()))
                pModel.setExpression(getCurrentXQueryText(), Collections.EMPTY_MAP);
        }
    }

    public void onUpdate(PropertyModel model) {
        // The superclass processes the update before this class caches the model and repopulates.
        super.onUpdate(model);
        if (model instanceof GeneralExpressionPropertyModel) {
            m_cachedModel = model;
            populateWithPropertyModel((GeneralExpressionPropertyModel)model);
        }
    }

    private void populateWithPropertyModel(final GeneralExpressionPropertyModel model) {
        VariablesRootNode root = new VariablesRootNode(I18NXQueryUtils.getResource("variables"));
        // only populate the editor when a node is selected
        if (model.getSelectedNode() != null) {
            final Context xdbcContext = model.getXDBCContext();
            final String text = model.getXQueryText();
            // Each variable in the XDBC context may become one child of the root, and a null or
            // empty map leaves just the root.
            Map contextVariables = xdbcContext.getAllVariables();
            if ((contextVariables != null) && !contextVariables.isEmpty()) {
                // build the list of context variables
                for (Object variableObj: contextVariables.values()) {
                    Variable v = (Variable)variableObj;
                    Context variableContext = v.getContext();
                    QName varName = v.getName().asQName();
                    // Any variable whose local name starts with "$" is skipped and never shown.
                    if (varName.getLocalPart().startsWith("$")) continue;
                    // The return type becomes a type tree node, so the variable's structure can be
                    // browsed in the tree.
                    XQueryType xqType = v.returnType(true);
                    IXQTreeTypeNode treeNode = TreeTypeFactory.createXQTypeNode(xqType);
                    root.addChild(new VariableRootNode(root, treeNode, varName, variableContext));
                }
            }
            
            // Text and context are captured when the tree is built, so the config keeps them until
            // the next populate call.
            update(new DefaultTreeModel(root), new IXQueryExpressionConfig() {
                public IXQueryExtensionFacility getExtensionFacility() {
                    // When the selection manager has an XQuery model, its facility is wrapped with
                    // the XDBC context; otherwise a default facility built from the IDE context is
                    // used.
                    return (model.getSelectionManager()!=null && model.getSelectionManager().getXQueryModel()!=null)? 
                            new DelegatingExtensionFacility(model.getSelectionManager().getXQueryModel().getExtensionFacility(), 
                                    xdbcContext) :
                            new DefaultExtensionFacility(null, model.getIdeContext()); 
                }
                public String getExpressionString() {
                    return text;
                }
                // No file backs this expression, so null is returned.
                public File getSourceFile() {
                    return null;
                }
                // This returns null, while the insight methods below return empty lists.
                public List<IBasicSourceDropDelegate> getDropDelegates() {
                    return null;
                }
                // No insight suppressors apply to this editor.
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
