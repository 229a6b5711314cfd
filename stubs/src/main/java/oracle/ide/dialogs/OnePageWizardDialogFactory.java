/* Stand-in for the host IDE's one-page dialog factory (oracle.ide.dialogs.OnePageWizardDialogFactory), written from this project's calls. */
package oracle.ide.dialogs;

import java.awt.Component;

import javax.swing.JComponent;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.Ide;

/**
 * Wraps a panel in a modal dialog over the main window.
 */
public class OnePageWizardDialogFactory {
  private OnePageWizardDialogFactory() {
  }

  /** OK, Cancel and Help. */
  public static JEWTDialog createJEWTDialog(JComponent content, Component defaultFocus, String title) {
    return createJEWTDialog(content, defaultFocus, title,
                            JEWTDialog.BUTTON_OK | JEWTDialog.BUTTON_CANCEL | JEWTDialog.BUTTON_HELP);
  }

  public static JEWTDialog createJEWTDialog(JComponent content, Component defaultFocus, String title, int buttonMask) {
    JEWTDialog dialog = new JEWTDialog(Ide.getMainWindow(), title, buttonMask);
    dialog.setContent(content);
    dialog.setResizable(true);
    if (defaultFocus != null) {
      dialog.addWindowListener(new java.awt.event.WindowAdapter() {
        public void windowOpened(java.awt.event.WindowEvent e) {
          defaultFocus.requestFocusInWindow();
        }
      });
    }
    return dialog;
  }
}
