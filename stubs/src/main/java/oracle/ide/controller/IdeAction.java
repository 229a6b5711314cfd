/* Stand-in for the host IDE's action (oracle.ide.controller), written from this project's calls: one action per command
   id, found by id or by command name; update and perform go to its controllers, the last added first, until one
   handles them. */
package oracle.ide.controller;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

public class IdeAction extends AbstractAction {
  private static final Map<Integer, IdeAction> sActions = new HashMap<Integer, IdeAction>();
  private final int mCommandId;
  private final List<Controller> mControllers = new ArrayList<Controller>();

  protected IdeAction(int commandId, String name) {
    super(name);
    mCommandId = commandId;
  }

  public static synchronized IdeAction get(int commandId) {
    IdeAction action = sActions.get(commandId);
    if (action == null) {
      action = new IdeAction(commandId, Ide.findCmdName(commandId));
      sActions.put(commandId, action);
    }
    return action;
  }

  /** The action of the named command, made on first use. */
  public static IdeAction find(String commandName) {
    return get(Ide.findOrCreateCmdID(commandName));
  }

  public int getCommandId() {
    return mCommandId;
  }

  public synchronized void addController(Controller controller) {
    mControllers.add(0, controller);
  }

  public synchronized void removeController(Controller controller) {
    mControllers.remove(controller);
  }

  private synchronized List<Controller> controllers() {
    return new ArrayList<Controller>(mControllers);
  }

  /**
   * Asks the controllers to update the action for the context. A controller that claims the action without setting it
   * leaves it enabled; unclaimed, it keeps the state it had.
   */
  public void updateAction(Context context) {
    boolean enabled = isEnabled();
    setEnabled(true);
    for (Controller c : controllers()) {
      if (c.update(this, context)) {
        return;
      }
    }
    setEnabled(enabled);
  }

  /** True when a controller handled the action. */
  public boolean performAction(Context context) {
    for (Controller c : controllers()) {
      if (c.handleEvent(this, context)) {
        return true;
      }
    }
    return false;
  }

  /** Performs on the context of the current editor (its view and selection), updated for it first; not if disabled. */
  public void actionPerformed(ActionEvent e) {
    Editor editor = EditorManager.getEditorManager().getCurrentEditor();
    Context context = editor == null ? Context.newIdeContext(null) : editor.getContext(null);
    updateAction(context);
    if (isEnabled()) {
      performAction(context);
    }
  }
}
