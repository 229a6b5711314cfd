/* Stand-in for the host IDE's dialog helpers (oracle.ide.dialogs.DialogUtil), written from this project's calls. */
package oracle.ide.dialogs;

import oracle.ide.Context;
import oracle.ide.net.URLChooser;

/**
 * Creates the IDE's common dialogs.
 */
public class DialogUtil {
  private DialogUtil() {
  }

  public static URLChooser newURLChooser() {
    return new URLChooser();
  }

  public static URLChooser newURLChooser(Context context) {
    return new URLChooser();
  }
}
