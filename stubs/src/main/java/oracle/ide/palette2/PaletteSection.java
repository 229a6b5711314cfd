/* Stand-in for the host IDE's component palette (oracle.ide.palette2), written from this project's calls. */
package oracle.ide.palette2;

import java.util.Collection;

/**
 * A section of a palette group, holding items.
 */
public interface PaletteSection {
  String getName();

  Collection<PaletteItem> getItems();
}
