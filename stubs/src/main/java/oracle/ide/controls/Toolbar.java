/* Stand-in for the host IDE's toolbar (oracle.ide.controls.Toolbar), written from this project's calls. */
package oracle.ide.controls;

import javax.swing.JToolBar;

/**
 * The IDE's toolbar.
 */
public class Toolbar extends JToolBar {
  public Toolbar() {
    setFloatable(false);
  }

  /** Marks the toolbar as the primary one of its view; no effect here. */
  public void forcePrimaryViewToolbar(boolean primary) {
  }
}
