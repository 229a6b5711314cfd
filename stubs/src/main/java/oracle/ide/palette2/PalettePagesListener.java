/* Stand-in for the host IDE's component palette (oracle.ide.palette2), written from this project's calls. */
package oracle.ide.palette2;

import java.util.Set;

/**
 * Told when the pages of a palette change.
 */
public interface PalettePagesListener {
  void palettePagesChanged(Set<PalettePage> addedPages, Set<PalettePage> removedPages, Set<PalettePage> updatedPages);
}
