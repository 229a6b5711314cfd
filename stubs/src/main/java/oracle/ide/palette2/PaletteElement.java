/* Stand-in for the host IDE's component palette (oracle.ide.palette2), written from this project's calls. */
package oracle.ide.palette2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Common part of the default palette containers: name, description, data map, an id, and an
 * ordered list of children that holds each child once (by equals). Two elements are equal when
 * they are of the same class and have the same id (or the same name when neither has an id).
 */
abstract class PaletteElement<C> {
  private String m_name;
  private String m_description;
  private final Map<String, Object> m_data = new HashMap<String, Object>();
  final List<C> m_children = new ArrayList<C>();

  public String getName() {
    return m_name;
  }

  public void setName(String name) {
    m_name = name;
  }

  public String getDescription() {
    return m_description;
  }

  public void setDescription(String description) {
    m_description = description;
  }

  public Object getData(String key) {
    return m_data.get(key);
  }

  public void setData(String key, Object value) {
    m_data.put(key, value);
  }

  abstract Object getId();

  void addChild(C child) {
    if (child != null && !m_children.contains(child)) {
      m_children.add(child);
    }
  }

  <T> Collection<T> children() {
    return Collections.unmodifiableList(new ArrayList<T>((List<T>)m_children));
  }

  private Object key() {
    return getId() != null ? getId() : m_name;
  }

  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && Objects.equals(key(), ((PaletteElement<?>)o).key());
  }

  public int hashCode() {
    return Objects.hashCode(key());
  }

  public String toString() {
    return String.valueOf(m_name);
  }
}
