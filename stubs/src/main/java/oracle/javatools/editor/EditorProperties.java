/* Stand-in for the host IDE's editor properties (oracle.javatools.editor), written from this project's calls:
   the shared style and highlight registries and a map of editor settings. */
package oracle.javatools.editor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.javatools.editor.highlight.HighlightRegistry;
import oracle.javatools.editor.language.BuiltInStyles;
import oracle.javatools.editor.language.StyleRegistry;

public class EditorProperties {
  private static final EditorProperties INSTANCE = new EditorProperties();

  private final StyleRegistry mStyleRegistry = new StyleRegistry();
  private final HighlightRegistry mHighlightRegistry = new HighlightRegistry();
  private final Map<String, Object> mProperties = new ConcurrentHashMap<String, Object>();

  private EditorProperties() {
    new BuiltInStyles(mStyleRegistry);
    putIntegerProperty("insight-max-popup-width", 600);
  }

  public static EditorProperties getProperties() {
    return INSTANCE;
  }

  public StyleRegistry getStyleRegistry() {
    return mStyleRegistry;
  }

  public HighlightRegistry getHighlightRegistry() {
    return mHighlightRegistry;
  }

  public void putBooleanProperty(String key, boolean value) {
    mProperties.put(key, Boolean.valueOf(value));
  }

  public boolean getBooleanProperty(String key) {
    return Boolean.TRUE.equals(mProperties.get(key));
  }

  public void putIntegerProperty(String key, int value) {
    mProperties.put(key, Integer.valueOf(value));
  }

  public int getIntegerProperty(String key) {
    Object value = mProperties.get(key);
    return value instanceof Integer ? ((Integer)value).intValue() : 0;
  }
}
