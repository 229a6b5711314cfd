/* Stand-in for the host IDE's structure pane registry (oracle.ide.explorer.ExplorerManager), written from this project's calls. */
package oracle.ide.explorer;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Icon;

/**
 * Keeps, per node type, the explorer class the structure pane shows for it.
 */
public class ExplorerManager {
  private static final ExplorerManager s_manager = new ExplorerManager();

  private final Map<Class<?>, Object[]> m_explorers = new LinkedHashMap<Class<?>, Object[]>();

  public static ExplorerManager getExplorerManager() {
    return s_manager;
  }

  public void register(Class<?> nodeClass, Class<?> explorerClass, Object explorerType, String title, Icon icon) {
    m_explorers.put(nodeClass, new Object[] { explorerClass, title, icon });
  }

  /**
   * A new explorer for a node of this class (registered for it or a supertype), or null.
   */
  public Object newExplorer(Class<?> nodeClass) throws ReflectiveOperationException {
    for (Map.Entry<Class<?>, Object[]> e : m_explorers.entrySet()) {
      if (e.getKey().isAssignableFrom(nodeClass)) {
        return ((Class<?>)e.getValue()[0]).getDeclaredConstructor().newInstance();
      }
    }
    return null;
  }
}
