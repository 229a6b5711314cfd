/* Stand-in for the host IDE's shared icon set (oracle.javatools.icons.OracleIcons), written from this project's calls. */
package oracle.javatools.icons;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icons by name. The icon art is not available: every name gives a blank 16x16 placeholder
 * (one instance per name, with the name as its description).
 */
public class OracleIcons {
  private static final Map<String, Icon> s_icons = new HashMap<String, Icon>();

  private OracleIcons() {
  }

  public static synchronized Icon getIcon(String name) {
    Icon icon = s_icons.get(name);
    if (icon == null) {
      icon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), name);
      s_icons.put(name, icon);
    }
    return icon;
  }
}
