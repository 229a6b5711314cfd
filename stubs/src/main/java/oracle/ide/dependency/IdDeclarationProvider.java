/* Stand-in for the host IDE's dependency model (oracle.ide.dependency), written from this project's calls. */
package oracle.ide.dependency;

import java.util.Collection;

import oracle.ide.Context;
import oracle.ide.model.Node;

/**
 * Finds the declarations of a context or node, and declarations by id.
 */
public interface IdDeclarationProvider {
  boolean canGetDeclaration(Context context);

  Declaration getDeclaration(Context context);

  boolean canGetDeclarations(Context context, Node node);

  Collection<? extends Declaration> getDeclarations(Context context, Node node);

  Collection<? extends Declaration> getTopLevelDeclarations(Context context, Node node);

  boolean canGetDeclaration(Context context, String id);

  IdDeclaration getDeclaration(Context context, String id) throws InterruptedException;
}
