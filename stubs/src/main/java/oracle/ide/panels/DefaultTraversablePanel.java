/* Stand-in for the host IDE's preference panels (oracle.ide.panels.DefaultTraversablePanel), written from this project's calls. */
package oracle.ide.panels;

import javax.swing.JPanel;

/**
 * A page of the preferences dialog: filled on entry, checked and saved on exit.
 */
public class DefaultTraversablePanel extends JPanel {
  public DefaultTraversablePanel() {
  }

  public void onEntry(TraversableContext context) {
  }

  public void onExit(TraversableContext context) throws TraversalException {
  }
}
