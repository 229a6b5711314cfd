/* Stand-in for the host IDE's command processor (oracle.ide.controller), written from this project's calls: invoke runs
   the command, under the write lock of its context's node, and keeps it on the undo stack when it succeeds; undo and
   redo walk that stack. */
package oracle.ide.controller;

import java.util.ArrayDeque;
import java.util.Deque;

public class CommandProcessor {
  private static final CommandProcessor sInstance = new CommandProcessor();
  private final Deque<Command> mUndo = new ArrayDeque<Command>();
  private final Deque<Command> mRedo = new ArrayDeque<Command>();

  public static CommandProcessor getInstance() {
    return sInstance;
  }

  public int invoke(Command command) throws Exception {
    int rc = run(command, false);
    if (rc == 0) {
      synchronized (this) {
        mUndo.push(command);
        mRedo.clear();
      }
    }
    return rc;
  }

  /** Undoes the last command run; false when there is none. */
  public boolean undo() throws Exception {
    Command command;
    synchronized (this) {
      command = mUndo.poll();
    }
    if (command == null || run(command, true) != 0) {
      return false;
    }
    synchronized (this) {
      mRedo.push(command);
    }
    return true;
  }

  /** Runs the last undone command again; false when there is none. */
  public boolean redo() throws Exception {
    Command command;
    synchronized (this) {
      command = mRedo.poll();
    }
    if (command == null || run(command, false) != 0) {
      return false;
    }
    synchronized (this) {
      mUndo.push(command);
    }
    return true;
  }

  /** Runs doit or undo while holding the write lock of the command's node, as the node's text is edited there. */
  private static int run(Command command, boolean undo) throws Exception {
    oracle.ide.model.Node node = command.getContext() != null ? command.getContext().getNode() : null;
    if (node != null) {
      node.upgradeLock();
    }
    try {
      return undo ? command.undo() : command.doit();
    } finally {
      if (node != null) {
        node.upgradeUnlock();
      }
    }
  }
}
