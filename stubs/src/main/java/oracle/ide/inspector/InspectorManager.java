/* Stand-in for the host IDE's property inspector (oracle.ide.inspector.InspectorManager), written from this project's calls. */
package oracle.ide.inspector;

import javax.swing.JComponent;
import javax.swing.JPanel;

import oracle.ide.docking.Dockable;

/**
 * Holds the inspector window: a panel that the host places and the inspector's editors size to.
 */
public class InspectorManager {
  private static final InspectorManager s_manager = new InspectorManager();

  private final JPanel m_panel = new JPanel(new java.awt.BorderLayout());
  private final Dockable m_view = new Dockable() {
    public JComponent getHostedComponent() {
      return m_panel;
    }
  };

  public static InspectorManager getInspectorManager() {
    return s_manager;
  }

  /** The inspector window last shown. */
  public Dockable getLastView() {
    return m_view;
  }
}
