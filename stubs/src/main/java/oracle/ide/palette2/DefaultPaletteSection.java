/* Stand-in for the host IDE's component palette (oracle.ide.palette2), written from this project's calls. */
package oracle.ide.palette2;

import java.util.Collection;

/**
 * A palette section: an ordered list of items.
 */
public class DefaultPaletteSection extends PaletteElement<PaletteItem> implements PaletteSection {
  private String m_sectionId;

  public DefaultPaletteSection() {
  }

  public DefaultPaletteSection(String name, String sectionId) {
    setName(name);
    m_sectionId = sectionId;
  }

  public String getSectionId() {
    return m_sectionId;
  }

  Object getId() {
    return m_sectionId;
  }

  public Collection<PaletteItem> getItems() {
    return children();
  }

  public void addItem(PaletteItem item) {
    addChild(item);
  }

  public void removeItem(PaletteItem item) {
    m_children.remove(item);
  }

  protected void removeAllItems() {
    m_children.clear();
  }
}
