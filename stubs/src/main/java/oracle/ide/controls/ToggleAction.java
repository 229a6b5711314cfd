/* Stand-in for the host IDE's toolbar actions (oracle.ide.controls.ToggleAction), written from this project's calls. */
package oracle.ide.controls;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * A toolbar action with a name and an icon.
 */
public abstract class ToggleAction extends AbstractAction {
  public ToggleAction(String name, Icon icon) {
    super(name, icon);
  }
}
