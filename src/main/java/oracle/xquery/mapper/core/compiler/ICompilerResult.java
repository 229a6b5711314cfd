/*
 * Read-only access to a compilation's AST, context, collected tokens, aggregated problems and an
 * opaque event object.
 */
package oracle.xquery.mapper.core.compiler;

import java.util.List;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.xdbc.Context;

public interface ICompilerResult {
    public XQueryAST getRootNode();

    public Context getCompilerContext();

    public TokenArchive getTokenCollection();

    public List<CompilerException> getExceptions();

    public Object getEvent();

}
