/* Stand-in for the host IDE's component palette (oracle.ide.palette2), written from this project's calls. */
package oracle.ide.palette2;

import javax.swing.Icon;

/**
 * An entry of the palette.
 */
public interface PaletteItem {
  String getName();

  String getDescription();

  Icon getIcon();
}
