/* Stand-in for the host IDE's dependency model (oracle.ide.dependency), written from this project's calls. */
package oracle.ide.dependency;

import java.net.URL;

/**
 * Something declared in a file (a file itself, a function ...) that references point to.
 */
public interface Declaration {
  URL getURL();

  /** Shows the declaration (opens its file). */
  void show();
}
