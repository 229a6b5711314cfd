package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.List;
import java.util.Map;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;

/**
 * Represents a network node that can provide an expression snippet.
 */
public interface IExpressionSnippetProvider {
    public String getExpression();
    /**
     * nsDeclsToAdd maps each namespace declaration the snippet needs to the code change that
     * declares it.
     */
    public List<CodeChange> setExpression(String exprSnippet,
                                          Map<INamespaceDecl, CodeChange> nsDeclsToAdd);    
}
