package oracle.xquery.mapper.jdev.ui.palette;

import java.util.List;

import oracle.ide.Context;
import oracle.ide.palette2.DefaultPaletteGroup;
import oracle.ide.palette2.PalettePage;

/**
 * This interface is used for extensibility of function palettes in xquery.
 * Implementors can add custom palette pages and palette groups for a given context.
 */
public interface IXQueryPalettePageCustomizer {
  
  /**
   * Returns the custom palette pages for the passed context.
   */
  public List<PalettePage> getCustomPalettePages(Context context);

  /**
   * Returns the palette groups of user defined functions for the passed context.
   */
  public List<DefaultPaletteGroup> getUserDefinedFunctionPaletteItems(Context context);

  /**
   * Lets implementors adjust the given palette pages for the passed context.
   */
  public void customizePages(Context context, List<PalettePage> pages);

}
