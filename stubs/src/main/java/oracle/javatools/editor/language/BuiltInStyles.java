/* Stand-in for the host IDE's built-in base styles (oracle.javatools.editor.language), written from this project's calls:
   registers the base styles that language styles derive from. */
package oracle.javatools.editor.language;

import java.awt.Color;
import java.awt.Font;

public class BuiltInStyles {
  public static final String BASE_PLAIN_STYLE = "base-plain-style";

  public BuiltInStyles(StyleRegistry registry) {
    if (registry.lookupStyle(BASE_PLAIN_STYLE) != null) {
      return;
    }
    registry.createStyle(BASE_PLAIN_STYLE, "Plain", null, Color.black, Font.PLAIN);
    registry.createStyle("base-keyword-style", "Keyword", BASE_PLAIN_STYLE, new Color(0, 0, 0x99), Font.BOLD);
    registry.createStyle("base-comment-style", "Comment", BASE_PLAIN_STYLE, new Color(0, 0x66, 0), Font.ITALIC);
    registry.createStyle("base-identifier-style", "Identifier", BASE_PLAIN_STYLE, null, -1);
    registry.createStyle("base-string-style", "String", BASE_PLAIN_STYLE, new Color(0, 0x66, 0), -1);
    registry.createStyle("base-markup-style", "Markup", BASE_PLAIN_STYLE, new Color(0, 0, 0x99), -1);
    registry.createStyle("base-operator-style", "Operator", BASE_PLAIN_STYLE, null, -1);
  }
}
