/* Stand-in for the host IDE's local history (oracle.ide.history.HistoryManager), written from this project's calls. */
package oracle.ide.history;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps which historian records the versions of which node class. No history is recorded.
 */
public class HistoryManager {
  private static final HistoryManager s_manager = new HistoryManager();

  private final Map<Class<?>, Class<?>> m_historians = new HashMap<Class<?>, Class<?>>();

  public static HistoryManager getHistoryManager() {
    return s_manager;
  }

  public void registerHistorian(Class<?> historianClass, Class<?> nodeClass) {
    m_historians.put(nodeClass, historianClass);
  }
}
