/* Stand-in for the host IDE's window layouts (oracle.ide.layout.Layout), written from this project's calls. */
package oracle.ide.layout;

import java.util.HashMap;
import java.util.Map;

/**
 * A named window layout with its properties (e.g. "Layout.ShowPalette2").
 */
public class Layout {
  private final Map<String, String> m_properties = new HashMap<String, String>();

  public void setProperty(String name, String value) {
    m_properties.put(name, value);
  }

  public String getProperty(String name) {
    return m_properties.get(name);
  }
}
