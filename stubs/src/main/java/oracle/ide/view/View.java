/* Stand-in for the host IDE's views (oracle.ide.view.View), written from this project's calls. */
package oracle.ide.view;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A view of the IDE (editors are views). Keeps the view-selection listeners.
 */
public abstract class View {
  private final List<ViewSelectionListener> m_selectionListeners = new CopyOnWriteArrayList<ViewSelectionListener>();

  public void addViewSelectionListener(ViewSelectionListener listener) {
    m_selectionListeners.add(listener);
  }

  public void removeViewSelectionListener(ViewSelectionListener listener) {
    m_selectionListeners.remove(listener);
  }

  protected void fireViewSelectionChanged(ViewSelectionEvent event) {
    for (ViewSelectionListener listener : m_selectionListeners) {
      listener.viewSelectionChanged(event);
    }
  }
}
