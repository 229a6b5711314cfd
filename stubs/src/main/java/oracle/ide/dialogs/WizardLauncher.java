/* Stand-in for the host IDE's dialog launcher (oracle.ide.dialogs.WizardLauncher), written from this project's calls. */
package oracle.ide.dialogs;

import oracle.bali.ewt.dialog.JEWTDialog;

/**
 * Runs dialogs and wizards modally.
 */
public class WizardLauncher {
  private WizardLauncher() {
  }

  /**
   * Shows the dialog modally; true if it was closed with OK.
   */
  public static boolean runDialog(JEWTDialog dialog) {
    return dialog.runDialog();
  }
}
