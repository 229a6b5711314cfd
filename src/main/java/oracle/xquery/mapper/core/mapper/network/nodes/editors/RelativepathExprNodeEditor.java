/*
 * Edits a relative path expression node in two ways. It replaces the whole expression with new
 * text once that text compiles, and it renames the variable at the path's start. Namespace
 * declarations the new text needs arrive as a map from declaration to the change that inserts it.
 * Their prefixes are registered for the trial compile and, on success, their changes go ahead of
 * the replacement. Removal of the reference uses the inherited replace.
 */
package oracle.xquery.mapper.core.mapper.network.nodes.editors;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.compiler.CompilerSvc;
import oracle.xquery.mapper.core.compiler.ICompilerResult;
import oracle.xquery.mapper.core.mapper.network.nodes.RelativePathExprNode;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.util.Reference;

public class RelativepathExprNodeEditor extends ReferringNodeEditor<RelativePathExprNode> {

    public RelativepathExprNodeEditor(RelativePathExprNode node) {
        super(node);
    }

    /**
     * Returns null if the compile reports any exception, so nothing is applied. On success the
     * list holds the namespace insertion changes first, then one change over the node's start..end
     * span.
     */
    public List<CodeChange> setExpression(String expression, Map<INamespaceDecl, CodeChange> nsDeclsToAdd) {
        List<CodeChange> codeChanges = null;
        int start = m_node.getASTWrapperNode().getStart();
        int end = m_node.getASTWrapperNode().getEnd();
        // Pending prefixes go on a new Context built from the node's one, so the trial compile can
        // resolve prefixes not yet declared in the source.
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

    /**
     * Renames only when the first reference's local name equals oldName; the prefix is not
     * compared. The name token is the first child of the AST node's first child, and its span is
     * overwritten with newName. For example, oldName "order" and newName "po" give one change over
     * that token. Returns null when nothing matches.
     */
    public List<CodeChange> updateReference(String oldName, String newName) {
        List<Reference> refs = m_node.getReferences();
        if (refs != null && !refs.isEmpty()
                && refs.get(0).getVarName().getLocalPart().equals(oldName)) {
            XQueryASTWrapperNode varRef = m_node
                    .getASTWrapperNode().getChildren().get(0).getChildren().get(0);
            CodeChange change = new CodeChange(varRef.getStart(), varRef.getEnd(), newName);
            List<CodeChange> changes = new ArrayList<CodeChange>(1);
            changes.add(change);
            return changes;
        }
        return null;
    }
}
