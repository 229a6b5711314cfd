/* Stand-in for the host IDE's component palette (oracle.ide.palette2), written from this project's calls. */
package oracle.ide.palette2;

import java.util.Collection;

import oracle.ide.Context;

/**
 * The pages a provider shows for a context.
 */
public abstract class PalettePages {
  public abstract void setContext(Context context);

  public abstract Collection<PalettePage> getPages();

  public abstract PalettePage getPreferredPage();

  public abstract PaletteItem getItem(String providerId, String itemId);

  public abstract void addPalettePagesListener(PalettePagesListener listener);

  public abstract void removePalettePagesListener(PalettePagesListener listener);
}
