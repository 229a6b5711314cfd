/*
 * Exposes a node representation as XQuery expression text and lets it be replaced, returning the
 * resulting CodeChange edits, with namespace declaration edits supplied by the caller.
 */
package oracle.xquery.mapper.core.mapper.network;

import java.util.List;
import java.util.Map;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;

/**
 * Implemented by node representations.
 * 
 * 
 */
public interface IExpressionProvider {
  public abstract String getExpression();

  public abstract List<CodeChange> setExpression(String expression, Map<INamespaceDecl, CodeChange> namespaceChanges);

}
