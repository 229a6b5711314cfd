/*
 * Bundles one compilation's AST, context, token archive, problem list and an opaque event object,
 * and is constructed only from within this package.
 */
package oracle.xquery.mapper.core.compiler;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.xdbc.Context;

public final class CompilerResult implements ICompilerResult {
    private XQueryAST m_root;
    private TokenArchive m_tokens;

    public XQueryAST getRootNode() {
        return m_root;
    }

    public Context getCompilerContext() {
        return m_ctx;
    }

    public TokenArchive getTokenCollection() {
        return m_tokens;
    }
    
    /**
     * Returns the internal list itself, so a caller's changes show up in this result.
     */
    public List<CompilerException> getExceptions() {
        return m_exceptions;
    }

    public Object getEvent() {
        return m_event;
    }

    CompilerResult(XQueryAST root, Context ctx, TokenArchive tokens,
                   List<CompilerException> exceptions, Object event) {
        m_root = root;
        m_ctx = ctx;
        m_tokens = tokens;
        // Entries are copied into this object's own list, so later changes to the caller's list do
        // not appear here; a null argument gives an empty list.
        if (exceptions != null) {
            m_exceptions.addAll(exceptions);
        }
        m_event = event;
    }

    private List<CompilerException> m_exceptions = new ArrayList<CompilerException>();
    private Context m_ctx;
    private Object m_event;
}
