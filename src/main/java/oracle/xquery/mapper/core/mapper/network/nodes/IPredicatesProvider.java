/*
 * Lets a network node expose its predicate nodes and replace them from predicate strings,
 * returning the resulting code changes together with any namespace declarations to add.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.List;
import java.util.Map;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;

public interface IPredicatesProvider {
    public List<AbstractNwNode> getPredicates();
    public List<CodeChange> setPredicates(AbstractNwNode groupNode, final String[] 
                                                predicatesList,
                                          Map<INamespaceDecl, CodeChange> nsDeclsToAdd);
}
