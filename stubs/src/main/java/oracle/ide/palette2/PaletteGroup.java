/* Stand-in for the host IDE's component palette (oracle.ide.palette2), written from this project's calls. */
package oracle.ide.palette2;

import java.util.Collection;

/**
 * A group of a palette page, holding sections.
 */
public interface PaletteGroup {
  String getName();

  Collection<PaletteSection> getSections();
}
