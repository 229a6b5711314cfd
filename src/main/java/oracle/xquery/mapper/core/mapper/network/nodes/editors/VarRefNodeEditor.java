/*
 * Edits nodes that hold a variable reference. Setting content replaces the node directly when its
 * single reference resolves. Renaming rewrites just the name token. Setting an expression replaces
 * the whole node after a trial compile with pending namespace prefixes in scope. Removal goes
 * through the inherited replace, which climbs to a suitable ancestor.
 */
package oracle.xquery.mapper.core.mapper.network.nodes.editors;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.xquery.util.ContextUtil;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.compiler.CompilerSvc;
import oracle.xquery.mapper.core.compiler.ICompilerResult;
import oracle.xquery.mapper.core.mapper.network.nodes.VarRefNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.util.Reference;

/**
 * A Code Editor for nodes that contain variable references. These nodes change the enclosing
 * expression if the referenced variable is deleted in the code. 
 */
public class VarRefNodeEditor extends ReferringNodeEditor<VarRefNode> {
    
    public VarRefNodeEditor(VarRefNode node) {
        super(node);
    }

    /**
     * Takes the direct path only with exactly one reference whose name, resolved by prefix against
     * the AST node's context, is non-null. Then the whole node becomes the content. Anything else
     * falls back to the inherited setContent.
     */
    @Override
    public List<CodeChange> setContent(String content, IXQTreeTypeNode contentSchemaType) {
        List<Reference> refs = m_node.getReferences();
        if (refs != null && !refs.isEmpty() && refs.size() == 1) {
            Reference ref = refs.get(0);
            QName varName = ref.getVarName();
            varName = ContextUtil.resolveUriByPrefix(varName, m_node.getASTWrapperNode().getContext());
            if (varName != null) {
                return replace(content);
            }
        }
        return super.setContent(content, contentSchemaType);
    }
    
    /**
     * Here the name token is the AST node's first child, one level shallower than in a relative
     * path expression. Only the local part is compared with oldName. Returns null when there are
     * no references or the name differs.
     */
    public List<CodeChange> updateReference(String oldName, String newName) {
        List<Reference> refs = m_node.getReferences();
        if(refs != null && !refs.isEmpty() && refs.get(0).getVarName().getLocalPart().equals(oldName)) {
            XQueryASTWrapperNode varRef = m_node.getASTWrapperNode().getChildren().get(0);
            CodeChange change = new CodeChange(varRef.getStart(), varRef.getEnd(), newName);
            List<CodeChange> changes = new ArrayList<CodeChange>(1);
            changes.add(change);
            return changes;
        }
        return null;
    }

    /**
     * Returns null if compilation reports any exception. On success the namespace insertion
     * changes come first, then one change over the node's start..end span with the expression as
     * given.
     */
    public List<CodeChange> setExpression(String expression, Map<INamespaceDecl, CodeChange> nsDeclsToAdd) {
        List<CodeChange> codeChanges = null;
        int start = m_node.getASTWrapperNode().getStart();
        int end = m_node.getASTWrapperNode().getEnd();
        // Pending prefixes are added to a new Context built from the node's one, only for the
        // trial compile.
        Context tempCtx = new Context(m_node.getContext());
        if (nsDeclsToAdd != null && !nsDeclsToAdd.isEmpty()) {
            Set<INamespaceDecl> nsDecls = nsDeclsToAdd.keySet();
            for (INamespaceDecl nsDecl :nsDecls) {
                tempCtx.addNamespace(nsDecl.getPrefix(), nsDecl.getNamespaceURI());
            }
        }
        ICompilerResult result = CompilerSvc.compileSubExpression(new StringReader(expression), tempCtx,
                1, 1, true, true, true);
        if (result.getExceptions() == null || result.getExceptions().isEmpty()) {
            codeChanges = new ArrayList<CodeChange>(1);
            if (nsDeclsToAdd != null && !nsDeclsToAdd.isEmpty()) {
                Collection<CodeChange> nsDeclsCodeChanges = nsDeclsToAdd.values();
                if (nsDeclsCodeChanges != null && !nsDeclsCodeChanges.isEmpty()) {
                    codeChanges.addAll(nsDeclsCodeChanges);
                }
            }
            codeChanges.add(new CodeChange(start, end, expression));
        }
        return codeChanges;
    }
}
