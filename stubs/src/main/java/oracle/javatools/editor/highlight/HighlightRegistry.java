/* Stand-in for the host IDE's highlight style registry (oracle.javatools.editor.highlight), written from this project's calls. */
package oracle.javatools.editor.highlight;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HighlightRegistry {
  private final Map<String, HighlightStyle> mStyles = new ConcurrentHashMap<String, HighlightStyle>();

  public HighlightStyle createStyle(String id, String name, boolean underline, int priority, int type, Color color) {
    HighlightStyle style = new HighlightStyle(id, name, underline, priority, type, color);
    mStyles.put(id, style);
    return style;
  }

  public HighlightStyle lookupStyle(String id) {
    return mStyles.get(id);
  }
}
