/* Stand-in for the host IDE's component palette (oracle.ide.palette2), written from this project's calls. */
package oracle.ide.palette2;

import java.util.Collection;

/**
 * A palette page: an ordered list of groups. Pages are equal when their "pageId" data is (or
 * their names, when they have none).
 */
public class DefaultPalettePage extends PaletteElement<PaletteGroup> implements PalettePage {
  private String m_icon;

  public DefaultPalettePage() {
  }

  public String getIcon() {
    return m_icon;
  }

  public void setIcon(String icon) {
    m_icon = icon;
  }

  Object getId() {
    return getData("pageId");
  }

  public Collection<PaletteGroup> getGroups() {
    return children();
  }

  public void addGroup(PaletteGroup group) {
    addChild(group);
  }

  public void removeGroup(DefaultPaletteGroup group) {
    m_children.remove(group);
  }

  /**
   * The first item with this item id in the page's groups and sections, or null.
   */
  public PaletteItem getItem(String itemId) {
    for (PaletteGroup group : m_children) {
      for (PaletteSection section : group.getSections()) {
        for (PaletteItem item : section.getItems()) {
          if (item instanceof DefaultPaletteItem && itemId.equals(((DefaultPaletteItem)item).getItemId())) {
            return item;
          }
        }
      }
    }
    return null;
  }
}
