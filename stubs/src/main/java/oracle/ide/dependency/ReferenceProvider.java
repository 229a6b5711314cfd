/* Stand-in for the host IDE's dependency model (oracle.ide.dependency), written from this project's calls. */
package oracle.ide.dependency;

import java.util.Collection;

import oracle.ide.Context;
import oracle.ide.model.Node;

/**
 * Finds the references of a context or node, and the references to a declaration in a scope.
 */
public interface ReferenceProvider {
  boolean canGetReference(Context context);

  Reference getReference(Context context);

  boolean canGetReferences(Context context, Node node);

  Collection<? extends Reference> getReferences(Context context, Node node) throws InterruptedException;

  boolean canFindReferences(Context context, Scope scope, Declaration declaration);

  Collection<? extends Reference> findReferences(Context context, Scope scope, Declaration declaration,
                                                 ProgressIndicator progressIndicator) throws InterruptedException;
}
