/* Stand-in for the host IDE's editor action invoker (oracle.javatools.editor), written from this project's calls: runs an
   editor action, found by name in the pane's action map or editor kit, on the pane. */
package oracle.javatools.editor;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class ActionInvoker {
  private final BasicEditorPane mPane;

  ActionInvoker(BasicEditorPane pane) {
    mPane = pane;
  }

  public boolean invokeAction(String name) {
    Action action = mPane.getActionMap().get(name);
    for (int i = 0; action == null && i < mPane.getActions().length; i++) {
      if (name.equals(mPane.getActions()[i].getValue(Action.NAME))) {
        action = mPane.getActions()[i];
      }
    }
    if (action == null || !action.isEnabled()) {
      return false;
    }
    action.actionPerformed(new ActionEvent(mPane, ActionEvent.ACTION_PERFORMED, name));
    return true;
  }
}
