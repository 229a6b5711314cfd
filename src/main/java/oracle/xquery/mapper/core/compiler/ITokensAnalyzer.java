/*
 * Hook that TokenArchive calls for each token, which later reports the problems it collected.
 */
package oracle.xquery.mapper.core.compiler;

import java.util.List;

import oracle.xml.xquery.compiler.parser.XQueryToken;

public interface ITokensAnalyzer {
    public void analyzeToken(XQueryToken tok);

    public List<CompilerException> getProblems();
}
