/*
 * Replaces a transforming function call's source with a new expression, but only after the
 * expression compiles with any pending namespace declarations in scope. On success the namespace
 * insertion changes are emitted first, followed by one change over the call's whole span.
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
import oracle.xquery.mapper.core.compiler.CompilerSvc;
import oracle.xquery.mapper.core.compiler.ICompilerResult;
import oracle.xquery.mapper.core.mapper.network.nodes.TransformingFunctionCall;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;

public class TransformingFunctionCallEditor extends BaseFunctionCallEditor<TransformingFunctionCall> {

    public TransformingFunctionCallEditor(TransformingFunctionCall node) {
        super(node);
    }

    /**
     * Unlike the path and variable editors, this method trims the expression first and passes
     * false as the last compile flag. Because of the trim, a null expression fails with an
     * exception before any compile. Returns null when compilation reports exceptions.
     */
    public List<CodeChange> setExpression(String expression, Map<INamespaceDecl, CodeChange> nsDeclsToAdd) {
        List<CodeChange> codeChanges = null;
        int start = m_node.getASTWrapperNode().getStart();
        int end = m_node.getASTWrapperNode().getEnd();
        expression = expression.trim();
        String newSource = expression;
        // Prefixes from the map are registered on a new Context built from the node's one, so that
        // not-yet-declared prefixes resolve during the trial compile.
        Context tempCtx = new Context(m_node.getContext());
        if (nsDeclsToAdd != null && !nsDeclsToAdd.isEmpty()) {
            Set<INamespaceDecl> nsDecls = nsDeclsToAdd.keySet();
            for (INamespaceDecl nsDecl :nsDecls) {
                tempCtx.addNamespace(nsDecl.getPrefix(), nsDecl.getNamespaceURI());
            }
        }
        ICompilerResult result = CompilerSvc.compileSubExpression(new StringReader(newSource), tempCtx,
                1, 1, true, true, false);
        if (result.getExceptions() == null || result.getExceptions().isEmpty()) {
            codeChanges = new ArrayList<CodeChange>(1);
            if (nsDeclsToAdd != null && !nsDeclsToAdd.isEmpty()) {
                Collection<CodeChange> nsDeclsCodeChanges = nsDeclsToAdd.values();
                if (nsDeclsCodeChanges != null && !nsDeclsCodeChanges.isEmpty()) {
                    codeChanges.addAll(nsDeclsCodeChanges);
                }
            }
            // The trimmed text, not the caller's original, is what replaces the span.
            codeChanges.add(new CodeChange(start, end, newSource));
        }
        return codeChanges;
    }
}
