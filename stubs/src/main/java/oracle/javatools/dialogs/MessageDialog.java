/* Stand-in for the host IDE's message boxes (oracle.javatools.dialogs.MessageDialog), written from this project's calls. */
package oracle.javatools.dialogs;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * Modal message boxes over a parent component. Without a display the message is written to
 * standard error and a confirmation counts as declined.
 */
public class MessageDialog {
  private MessageDialog() {
  }

  /** Yes/No question; true if Yes was pressed. */
  public static boolean confirm(Component parent, String message, String title, String helpTopic) {
    if (GraphicsEnvironment.isHeadless()) {
      System.err.println(title + ": " + message + " (no display: not confirmed)");
      return false;
    }
    return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION,
                                         JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
  }

  public static void error(Component parent, String message, String title, String helpTopic) {
    show(parent, message, title, JOptionPane.ERROR_MESSAGE);
  }

  public static void information(Component parent, String message, String title, String helpTopic) {
    show(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
  }

  private static void show(Component parent, String message, String title, int type) {
    if (GraphicsEnvironment.isHeadless()) {
      System.err.println(title + ": " + message);
      return;
    }
    JOptionPane.showMessageDialog(parent, message, title, type);
  }
}
