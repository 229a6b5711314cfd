/* Stand-in for the host IDE's log window (oracle.ide.log.LogManager), written from this project's calls. */
package oracle.ide.log;

import javax.swing.JComponent;
import javax.swing.JTextArea;

import oracle.ide.docking.Dockable;

/**
 * Holds the IDE's log window.
 */
public class LogManager {
  private static final JTextArea s_log = new JTextArea();
  private static final Dockable s_window = new Dockable() {
    public JComponent getHostedComponent() {
      return s_log;
    }
  };

  public static Dockable getIdeLogWindow() {
    return s_window;
  }
}
