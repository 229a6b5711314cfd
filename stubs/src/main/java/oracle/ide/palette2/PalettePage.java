/* Stand-in for the host IDE's component palette (oracle.ide.palette2), written from this project's calls. */
package oracle.ide.palette2;

import java.util.Collection;

/**
 * A page of the palette, holding groups.
 */
public interface PalettePage {
  String getName();

  Collection<PaletteGroup> getGroups();
}
