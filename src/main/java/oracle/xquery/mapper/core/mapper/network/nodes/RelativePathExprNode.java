/*
 * Network node for a path expression that starts from a variable reference. Both constructors
 * place a single Reference in its list. One builds from a parsed AST, reading the variable name
 * from the variable-reference AST and the path from the node, then resolves source paths at once.
 * The other wraps a given Reference for a newly added node, whose code is then generated from that
 * Reference. Renaming and editing the expression go through a lazily created
 * RelativepathExprNodeEditor.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xquery.mapper.core.common.namespace.IXqNamespaceContext;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.RelativepathExprNodeEditor;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.util.Reference;
import oracle.xquery.mapper.core.model.util.XPath;

/**
 * Represents a relative path expression node in the network.
 */
public class RelativePathExprNode extends ReferringNode 
                                          implements IExpressionSnippetProvider {
    /**
     * getExpression and toString read element 0, so this list must hold at least one reference.
     */
    private List<Reference> m_references = new ArrayList<Reference>();
    
    /**
     * Constructor for a node that has been added to the network.
     */
    public RelativePathExprNode(Reference ref) {
        super(NodeType.PATH_EXPR);
        // The ADDED status makes getExpression build code from the reference, since this node is
        // not built from parsed source.
        mMutationStatus = MutationStatus.ADDED;
        m_references.add(ref);
    }
    
    RelativePathExprNode(List<INwNode> nodes,
                         XQueryASTWrapperNode node, 
                         AbstractNwNode parent, 
                         XQueryASTWrapperNode varRefAst,
                         Reference.BranchKind branchKind) {
        super(node, parent, NodeType.PATH_EXPR);        

        // The variable name is the token of the first child of the variable-reference AST, turned
        // into a QName with the parent's namespace context.
        XQueryToken varNameToken = varRefAst.getChildren().get(0).getToken();
        QName refVar = QNameUtil.qnameFromToken(varNameToken, parent.getContext(), IXqNamespaceContext.QNameKind.GENERAL);
        
        m_references.add(new Reference(refVar, XPath.create(node), branchKind));
        // Must follow the add above, because populateSourcePaths iterates getReferences and would
        // find nothing otherwise.
        populateSourcePaths(nodes);
    }

    // //////////////////////////////////////////////////////////////////////////
    // INwGraphNode
    // //////////////////////////////////////////////////////////////////////////

    @Override
    public IXQTreeTypeNode getTreeType() {
        // The type is derived once from the expression's return type; the virtual flag is set
        // again on every call.
        if (m_treeType == null) {
            XQueryType xdkType = m_node.getExpression().returnType(true);
            m_treeType = TreeTypeFactory.createXQTypeNode(xdkType);
        }
        
        m_treeType.setVirtual(true);
        return m_treeType;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // IReferringNode
    // ////////////////////////////////////////////////////////////////////////////

    @Override
    public RelativepathExprNodeEditor getEditor() {
        if (m_nodeEditor == null) {
            m_nodeEditor = new RelativepathExprNodeEditor(this);
        }
        return (RelativepathExprNodeEditor) m_nodeEditor;
    }

    @Override
    public List<CodeChange> updateReference(String oldName, String newName) {
        return getEditor().updateReference(oldName, newName);
    }

    @Override
    public String getExpression() {
        if (mMutationStatus == MutationStatus.ADDED) {
            // An added node builds its text from its first reference in the current context; a
            // parsed node returns its original source text.
            return m_references.get(0).constructRefCode(getContext());	
        } else {
            return (getASTWrapperNode()).getSourceCode();             
        }
    }
      
    @Override
    public List<CodeChange> setExpression(String expression, Map<INamespaceDecl,CodeChange> nsDeclsToAdd) {
        return getEditor().setExpression(expression, nsDeclsToAdd);
    }
      
    @Override
    public List<Reference> getReferences() {
        return m_references;
    }
    
    @Override
    public String toString() {
        return super.toString() + " Path=" + m_references.get(0).toString();
    }
    
    @Override
    public void accept(NetworkVisitor nwVisitor) {
        nwVisitor.visit(this);
    }
    
}
