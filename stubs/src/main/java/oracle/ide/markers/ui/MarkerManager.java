/* Stand-in for the host IDE's markers window (oracle.ide.markers.ui.MarkerManager), written from this project's calls. */
package oracle.ide.markers.ui;

import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;

import oracle.ide.markers.Markable;
import oracle.ide.markers.Marker;
import oracle.ide.model.Locatable;

/**
 * Owns the markers window, which lists the markers of all markables.
 */
public class MarkerManager {
  private static final MarkerManager s_manager = new MarkerManager();

  private final MarkersWindow m_window = new MarkersWindow();

  public MarkersWindow getMarkersWindow() {
    return m_window;
  }

  public static final class Factory {
    private Factory() {
    }

    public static MarkerManager getMarkerManager() {
      return s_manager;
    }
  }

  /**
   * A window listing "location: marker" lines, filled anew each time it is shown.
   */
  public static class MarkersWindow {
    private JFrame m_frame;
    private final DefaultListModel<String> m_lines = new DefaultListModel<String>();

    public void show() {
      m_lines.clear();
      for (Map.Entry<Locatable, Markable> e : Markable.Adapter.getAll().entrySet()) {
        for (Marker marker : e.getValue().getMarkers()) {
          m_lines.addElement(e.getKey() + ": " + marker);
        }
      }
      if (m_frame == null) {
        m_frame = new JFrame("Markers");
        m_frame.add(new JScrollPane(new JList<String>(m_lines)));
        m_frame.setSize(600, 250);
      }
      m_frame.setVisible(true);
      m_frame.toFront();
    }
  }
}
