/* Stand-in for the host IDE's component palette (oracle.ide.palette2), written from this project's calls. */
package oracle.ide.palette2;

import javax.swing.Icon;

/**
 * A palette item: name, description, icon, item id, provider id and data. Items are equal when
 * provider id and item id are.
 */
public class DefaultPaletteItem extends PaletteElement<Object> implements PaletteItem {
  private Icon m_icon;
  private String m_itemId;
  private String m_providerId;

  public DefaultPaletteItem() {
  }

  public Icon getIcon() {
    return m_icon;
  }

  public void setIcon(Icon icon) {
    m_icon = icon;
  }

  public String getItemId() {
    return m_itemId;
  }

  public void setItemId(String itemId) {
    m_itemId = itemId;
  }

  public String getProviderId() {
    return m_providerId;
  }

  public void setProviderId(String providerId) {
    m_providerId = providerId;
  }

  Object getId() {
    return m_itemId == null ? null : m_providerId + "/" + m_itemId;
  }
}
