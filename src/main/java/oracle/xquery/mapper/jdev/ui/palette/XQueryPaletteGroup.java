/*
 * Palette group type that Merge recognises for section-by-section merging; its constructors only
 * pass their arguments on to DefaultPaletteGroup.
 */
package oracle.xquery.mapper.jdev.ui.palette;

import java.util.List;

import oracle.ide.palette2.DefaultPaletteGroup;

public class XQueryPaletteGroup extends DefaultPaletteGroup {

  public XQueryPaletteGroup() {
    super();
  }

  public XQueryPaletteGroup(String name, String description, String groupId,
                            String type) {
    super(name, description, groupId, type);
  }

  public XQueryPaletteGroup(String name, String description, String icon,
                            String groupId, String groupEditor,
                            String projectConfiguration, List<String> showForTypes,
                            List<String> technologyScopes, String type) {
    super(name, description, icon, groupId, groupEditor, projectConfiguration, showForTypes,
          technologyScopes, type);
  }

  /**
   * Delegates to the superclass; Merge.merge calls it to empty a group before adding back the kept
   * and new sections.
   */
  @Override
  public void removeAllSections() {
    super.removeAllSections();
  }
  
}
