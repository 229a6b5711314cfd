/* Stand-in for the host IDE's help system (oracle.ide.help.HelpSystem), written from this project's calls. */
package oracle.ide.help;

import java.awt.Component;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the help topic registered for each component. There are no help pages to show.
 */
public class HelpSystem {
  private static final HelpSystem s_system = new HelpSystem();

  private final Map<Component, String> m_topics = new WeakHashMap<Component, String>();

  public static HelpSystem getHelpSystem() {
    return s_system;
  }

  public void registerTopic(Component component, String topicId) {
    m_topics.put(component, topicId);
  }

  public String getTopic(Component component) {
    return m_topics.get(component);
  }
}
