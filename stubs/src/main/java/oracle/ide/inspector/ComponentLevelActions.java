/* Stand-in for the host IDE's property inspector (oracle.ide.inspector.ComponentLevelActions), written from this project's calls. */
package oracle.ide.inspector;

import javax.swing.Action;

/**
 * An inspectable that adds actions to the inspector's toolbar and dropdown menu.
 */
public interface ComponentLevelActions {
  Action[] getToolbarActions();

  Action[] getDropdownActions();
}
