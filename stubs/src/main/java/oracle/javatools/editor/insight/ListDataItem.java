/* Stand-in for the host IDE's list insight item (oracle.javatools.editor.insight), written from this project's calls. */
package oracle.javatools.editor.insight;

import javax.swing.Icon;

public abstract class ListDataItem {
  public String getName() {
    return getDisplayText();
  }

  public String getDisplayText() {
    return super.toString();
  }

  public Icon getIcon() {
    return null;
  }

  public String toString() {
    return getDisplayText();
  }
}
