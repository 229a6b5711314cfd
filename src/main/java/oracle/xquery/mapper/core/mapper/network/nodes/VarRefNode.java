/*
 * Network node for a variable reference, built either from an AST node or from a ready Reference
 * for a newly added node. Each constructor stores exactly one Reference, and every method reads
 * index 0 of the list. The mutation status selects how the expression text is produced: an added
 * node builds code from its reference, any other node returns its AST source. Edits and renames
 * are passed to a VarRefNodeEditor that is created on first use and cached.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.namespace.IXqNamespaceContext;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.common.xquery.util.ContextUtil;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.VarRefNodeEditor;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.util.Reference;

public class VarRefNode extends ReferringNode implements IExpressionSnippetProvider {

    /**
     * Filled by the constructors with one entry; getTreeType, getExpression and toString all read
     * entry 0.
     */
    private List<Reference>     m_references    = new ArrayList<Reference>();
    
    /**
     * Used for a node that has no AST yet; marking it ADDED makes getExpression build its text
     * from the reference.
     */
    public VarRefNode(Reference ref) {
        super(INwNode.NodeType.VAR_REF);
        mMutationStatus = MutationStatus.ADDED;
        m_references.add(ref);
    }

    VarRefNode(List<INwNode> nodes, XQueryASTWrapperNode node, AbstractNwNode parent,
               Reference.BranchKind refKind) {
        super(node, parent, NodeType.VAR_REF);

        // The variable name comes from the token of the first AST child, resolved as a general
        // QName in the parent's namespace context.
        QName refVar = QNameUtil.qnameFromToken(node.getChildren().get(0).getToken(), 
                                                 parent.getContext(),
                                                 IXqNamespaceContext.QNameKind.GENERAL);

        // The Reference keeps the branch kind passed in by the caller, with null as its second
        // argument.
        m_references.add(new Reference(refVar, null, refKind));

        populateSourcePaths(nodes);
    }
    
    public IXQTreeTypeNode getTreeType() {
        if(m_treeType == null) {
            // The type is the declared type of the variable in this node's AST context, wrapped as
            // a tree node and marked virtual once, when first built.
            m_treeType = TreeTypeFactory.createXQTypeNode(ContextUtil.getVarType(m_node.getContext(), m_references.get(0).getVarName()));
        m_treeType.setVirtual(true);
        }
        return m_treeType;
    }

    public List<Reference> getReferences() {
        return m_references;
    }
    
    public VarRefNodeEditor getEditor() {
        // Created lazily and kept in the shared editor field, so the cast below assumes nothing
        // else stored a different editor there.
        if( m_nodeEditor == null ) {
            m_nodeEditor = new VarRefNodeEditor( this );
        }
        
        return( (VarRefNodeEditor) m_nodeEditor );
    }
    
    public List<CodeChange> updateReference(String oldName, String newName) {
        return getEditor().updateReference(oldName, newName);
    }

    public String getExpression() {
        // Example: an ADDED node referring to variable x builds its code from the Reference in
        // this node's context, while a parsed node returns the exact source text of its AST node.
        if(mMutationStatus == MutationStatus.ADDED) {
            return m_references.get(0).constructRefCode(getContext());
        }
        else {
            return this.getASTWrapperNode().getSourceCode();
        }
    }

    public List<CodeChange> setExpression(String expression, Map<INamespaceDecl, CodeChange> nsDeclsToAdd) {
        return getEditor().setExpression(expression, nsDeclsToAdd);
    }

    @Override
    public String toString() {
        return super.toString() + " Variable=" + m_references.get(0).getVarName();
    }
    
    @Override
    public void accept(NetworkVisitor nwVisitor) {
        nwVisitor.visit(this);
    }
}
