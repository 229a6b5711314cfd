/* Stand-in for the host IDE's hover popups (oracle.ide.hover.HoverFlavor), written from this project's calls. */
package oracle.ide.hover;

import java.util.HashMap;
import java.util.Map;

/**
 * A named kind of hover popup; one instance per name.
 */
public final class HoverFlavor {
  private static final Map<String, HoverFlavor> s_flavors = new HashMap<String, HoverFlavor>();

  private final String m_name;

  private HoverFlavor(String name) {
    m_name = name;
  }

  public static synchronized HoverFlavor getFlavor(String name) {
    HoverFlavor flavor = s_flavors.get(name);
    if (flavor == null) {
      flavor = new HoverFlavor(name);
      s_flavors.put(name, flavor);
    }
    return flavor;
  }

  public String getName() {
    return m_name;
  }
}
