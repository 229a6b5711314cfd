/*
 * Base for function-call nodes that act as transformations, extended by the built-in and
 * user-defined variants. The function name is read from the call's AST node, the expression text
 * is its source code, and edits to that text go to a lazily created TransformingFunctionCallEditor
 * held in the inherited editor field.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.TransformingFunctionCallEditor;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.util.Reference;

/**
 * Represents a function call in the network. 
 */
public abstract class TransformingFunctionCall extends AbstractFunctionCall
                                                       implements ITransformingNode,
                                                                  IExpressionSnippetProvider {
    protected TransformingFunctionCall() {        
    }
    
    protected TransformingFunctionCall(List<INwNode> nodes,
                                       XQueryASTWrapperNode node, 
                                       AbstractNwNode parent,
                                       Reference.BranchKind branchKind) {
        super(nodes, node, parent, branchKind);
    }

    // //////////////////////////////////////////////////////////////////////////
    // ITransformingNode
    // //////////////////////////////////////////////////////////////////////////

    public QName getName() {
        // The name is read from this node's own AST wrapper.
        return getQName(getASTWrapperNode());        
    }

    @Override
    protected void setTransformation(ITransformingNode node, int index) {
        // only the first transformation set is kept
        if (m_transformation == null) {
            m_transformation = node;
            m_transformationIndex = index;
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // IExpressionSnippetProvider
    // ///////////////////////////////////////////////////////////////////////
    
    @Override
    public String getExpression() {
        // Always the parsed source text; there is no ADDED case that builds text from a reference.
        return m_node.getSourceCode();
    }
    
    @Override
    public TransformingFunctionCallEditor getEditor() {
        // Created on first request and cached in the inherited m_nodeEditor field.
        if (m_nodeEditor == null) {
            m_nodeEditor = new TransformingFunctionCallEditor(this);
        }
        return (TransformingFunctionCallEditor)m_nodeEditor;
    }
    
    @Override
    public List<CodeChange> setExpression(String expression, Map<INamespaceDecl,CodeChange> nsDeclsToAdd) {
        // The editor receives both the new text and the namespace declarations to add with it.
        return getEditor().setExpression(expression, nsDeclsToAdd);
    }

}
