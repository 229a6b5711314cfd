/* Stand-in for the host IDE's style registry (oracle.javatools.editor.language), written from this project's calls. */
package oracle.javatools.editor.language;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StyleRegistry {
  private final Map<String, BaseStyle> mStyles = new ConcurrentHashMap<String, BaseStyle>();

  public BaseStyle lookupStyle(String name) {
    return name == null ? null : mStyles.get(name);
  }

  /** A style that takes its colour and font from the named parent style. */
  public BaseStyle createStyle(String name, String displayName, String parentName) {
    return register(new BaseStyle(name, displayName, lookupStyle(parentName), null, -1));
  }

  public BaseStyle createStyle(String name, String displayName, String parentName, Color foreground, int fontStyle) {
    return register(new BaseStyle(name, displayName, lookupStyle(parentName), foreground, fontStyle));
  }

  private BaseStyle register(BaseStyle style) {
    mStyles.put(style.getName(), style);
    return style;
  }
}
