/* Stand-in for the host IDE's structure pane (oracle.jdevimpl.java.explorer), written from this project's calls. */
package oracle.jdevimpl.java.explorer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

/**
 * A folder of the structure tree: a label, a tooltip, an icon and children.
 */
public class FolderElement extends LeafElement {
  private String m_displayText;
  private String m_tooltipText;
  private Icon m_icon;
  private boolean m_expandedDefault;
  private List<Object> m_children = new ArrayList<Object>();

  public FolderElement() {
  }

  public FolderElement(String displayText, String tooltipText, Icon icon) {
    m_displayText = displayText;
    m_tooltipText = tooltipText;
    m_icon = icon;
  }

  public void setDisplayText(String displayText) {
    m_displayText = displayText;
  }

  public void setTooltipText(String tooltipText) {
    m_tooltipText = tooltipText;
  }

  public void setIcon(Icon icon) {
    m_icon = icon;
  }

  public void setExpandedDefault(boolean expanded) {
    m_expandedDefault = expanded;
  }

  public boolean isExpandedDefault() {
    return m_expandedDefault;
  }

  public void setChildren(List<?> children) {
    m_children = new ArrayList<Object>(children);
  }

  public String getShortLabel() {
    return m_displayText;
  }

  public String getToolTipText() {
    return m_tooltipText;
  }

  public Icon getIcon() {
    return m_icon;
  }

  public boolean mayHaveChildren() {
    return true;
  }

  public Iterator getChildren() {
    return m_children.iterator();
  }
}
