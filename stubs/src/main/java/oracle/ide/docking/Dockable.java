/* Stand-in for the host IDE's window docking (oracle.ide.docking.Dockable), written from this project's calls. */
package oracle.ide.docking;

import javax.swing.JComponent;

/**
 * A window that can be docked in the main window.
 */
public interface Dockable {
  JComponent getHostedComponent();
}
