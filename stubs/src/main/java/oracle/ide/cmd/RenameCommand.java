/* Stand-in for the host IDE's rename command (oracle.ide.cmd), written from this project's calls: it performs the IDE
   action "Rename" on its context, so the rename runs in whatever controller is added to that action. */
package oracle.ide.cmd;

import oracle.ide.controller.Command;
import oracle.ide.controller.IdeAction;

public class RenameCommand extends Command {
  public RenameCommand() {
    super(-1, 0, "Rename");
  }

  public int doit() throws Exception {
    return IdeAction.find("Rename").performAction(getContext()) ? 0 : 1;
  }
}
