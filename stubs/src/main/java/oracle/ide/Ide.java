/* Stand-in for the host IDE's Ide class (oracle.ide), written from this project's calls: the main window (made on first
   use; none without a display), the active workspace, command ids by name and the action map. isRunning is false until
   a host calls setRunning. */
package oracle.ide;

import java.awt.GraphicsEnvironment;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JFrame;

import oracle.ide.controller.IdeAction;
import oracle.ide.model.Workspace;

public class Ide {
  private static final Map<String, Integer> sCmdIds = new HashMap<String, Integer>();
  private static final Map<Integer, String> sCmdNames = new HashMap<Integer, String>();
  private static int sNextCmdId = 1000;
  private static JFrame sMainWindow;
  private static final Workspace sWorkspace = new Workspace();
  private static boolean sRunning;

  /** Actions by their Integer command id. */
  private static final ActionMap sActionMap = new ActionMap() {
    public Action get(Object key) {
      return key instanceof Integer ? IdeAction.get((Integer) key) : super.get(key);
    }
  };

  static {
    // the host's own edit command ids
    putCmd("Cut", 17);
    putCmd("Copy", 18);
    putCmd("Paste", 19);
    putCmd("Select All", 22);
  }

  private static void putCmd(String name, int id) {
    sCmdIds.put(name, id);
    sCmdNames.put(id, name);
  }

  public static synchronized int findOrCreateCmdID(String name) {
    Integer id = sCmdIds.get(name);
    if (id == null) {
      id = sNextCmdId++;
      putCmd(name, id);
    }
    return id;
  }

  public static synchronized String findCmdName(int id) {
    return sCmdNames.get(id);
  }

  public static ActionMap getIdeActionMap() {
    return sActionMap;
  }

  public static synchronized JFrame getMainWindow() {
    if (sMainWindow == null && !GraphicsEnvironment.isHeadless()) {
      sMainWindow = new JFrame();
    }
    return sMainWindow;
  }

  public static Workspace getActiveWorkspace() {
    return sWorkspace;
  }

  public static boolean isRunning() {
    return sRunning;
  }

  public static void setRunning(boolean running) {
    sRunning = running;
  }
}
