/* Stand-in for the host IDE's menu spec (oracle.ide.util), written from this project's calls: a label and an icon. */
package oracle.ide.util;

import javax.swing.Icon;

public class MenuSpec {
  private final String mLabel;
  private final Icon mIcon;

  public MenuSpec(String label, Icon icon) {
    mLabel = label;
    mIcon = icon;
  }

  public String getLabel() {
    return mLabel;
  }

  public Icon getIcon() {
    return mIcon;
  }
}
