/* Stand-in for the host IDE's component palette (oracle.ide.palette2), written from this project's calls. */
package oracle.ide.palette2;

import oracle.ide.Context;

/**
 * Supplies the palette pages for a context (null when it has none).
 */
public abstract class PalettePageProvider {
  public abstract PalettePages createPalettePages(Context context);
}
