/* Stand-in for the host IDE's component palette (oracle.ide.palette2), written from this project's calls. */
package oracle.ide.palette2;

import java.util.Collection;
import java.util.List;

/**
 * A palette group: an ordered list of sections.
 */
public class DefaultPaletteGroup extends PaletteElement<PaletteSection> implements PaletteGroup {
  private String m_groupId;

  public DefaultPaletteGroup() {
  }

  public DefaultPaletteGroup(String name, String description, String groupId, String type) {
    setName(name);
    setDescription(description);
    m_groupId = groupId;
    setData("type", type);
  }

  public DefaultPaletteGroup(String name, String description, String icon, String groupId, String groupEditor,
                             String projectConfiguration, List<String> showForTypes,
                             List<String> technologyScopes, String type) {
    this(name, description, groupId, type);
    setData("icon", icon);
    setData("groupEditor", groupEditor);
    setData("projectConfiguration", projectConfiguration);
    setData("showForTypes", showForTypes);
    setData("technologyScopes", technologyScopes);
  }

  public String getGroupId() {
    return m_groupId;
  }

  Object getId() {
    return m_groupId;
  }

  public Collection<PaletteSection> getSections() {
    return children();
  }

  public void addSection(PaletteSection section) {
    addChild(section);
  }

  public void removeSection(PaletteSection section) {
    m_children.remove(section);
  }

  public void removeAllSections() {
    m_children.clear();
  }
}
