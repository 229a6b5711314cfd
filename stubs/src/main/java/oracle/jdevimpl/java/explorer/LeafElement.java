/* Stand-in for the host IDE's structure pane (oracle.jdevimpl.java.explorer), written from this project's calls. */
package oracle.jdevimpl.java.explorer;

import java.util.Iterator;

import javax.swing.Icon;

import oracle.ide.model.Attributes;
import oracle.ide.model.Element;

/**
 * An element of the structure tree; a leaf unless a subclass says otherwise.
 */
public class LeafElement implements Element {
  private final Attributes m_attributes = new Attributes();

  public Object getData() {
    return this;
  }

  public String getShortLabel() {
    return "";
  }

  public String getLongLabel() {
    return getShortLabel();
  }

  public Icon getIcon() {
    return null;
  }

  public String getToolTipText() {
    return getLongLabel();
  }

  public boolean mayHaveChildren() {
    return false;
  }

  public Iterator getChildren() {
    return null;
  }

  public Attributes getAttributes() {
    return m_attributes;
  }

  public String toString() {
    return getShortLabel();
  }
}
