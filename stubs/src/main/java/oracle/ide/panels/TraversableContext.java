/* Stand-in for the host IDE's preference panels (oracle.ide.panels.TraversableContext), written from this project's calls. */
package oracle.ide.panels;

import oracle.javatools.data.PropertyStorage;

/**
 * What a preferences panel edits: the property storage of the preferences.
 */
public class TraversableContext {
  private final PropertyStorage m_storage;

  public TraversableContext(PropertyStorage storage) {
    m_storage = storage;
  }

  public PropertyStorage getPropertyStorage() {
    return m_storage;
  }
}
