/* Stand-in for the host IDE's dependency model (oracle.ide.dependency), written from this project's calls. */
package oracle.ide.dependency;

import java.net.URL;

/**
 * A place in a file that refers to a declaration.
 */
public interface Reference {
  URL getURL();

  /** The id of the declaration referred to. */
  String getDeclarationId();

  /** Makes the reference refer to another declaration (by id); true if it changed. */
  boolean setDeclarationId(String id);

  /** Shows the reference (opens its file). */
  void show();
}
