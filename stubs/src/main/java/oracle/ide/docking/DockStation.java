/* Stand-in for the host IDE's window docking (oracle.ide.docking.DockStation), written from this project's calls. */
package oracle.ide.docking;

/**
 * Docks windows in the main window. The stand-in has no docking area: it keeps no layout.
 */
public class DockStation {
  private static final DockStation s_station = new DockStation();

  public static DockStation getDockStation() {
    return s_station;
  }

  public void dock(Dockable dockable, DockingParam param) {
  }

  public void undock(Dockable dockable) {
  }

  public void activateDockable(Dockable dockable) {
    if (dockable != null && dockable.getHostedComponent() != null) {
      dockable.getHostedComponent().requestFocusInWindow();
    }
  }
}
