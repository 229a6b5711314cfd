/* Stand-in for the host IDE's window docking (oracle.ide.docking.DockingParam), written from this project's calls. */
package oracle.ide.docking;

/**
 * Where to dock a window.
 */
public class DockingParam {
  private Dockable m_tabbedWith;

  public DockingParam() {
  }

  public void setTabbedWith(Dockable dockable) {
    m_tabbedWith = dockable;
  }

  public Dockable getTabbedWith() {
    return m_tabbedWith;
  }
}
