/* Stand-in for the host IDE's gutter mark (oracle.javatools.editor.gutter), written from this project's calls: an icon at a 1-based line. */
package oracle.javatools.editor.gutter;

import javax.swing.Icon;

public class GutterMark {
  private final GutterColumn mColumn;
  private final int mLine;
  private final Icon mIcon;
  private final String mToolTip;
  private Object mUserData;

  GutterMark(GutterColumn column, int line, Icon icon, String toolTip) {
    mColumn = column;
    mLine = line;
    mIcon = icon;
    mToolTip = toolTip;
  }

  public GutterColumn getColumn() {
    return mColumn;
  }

  public int getLine() {
    return mLine;
  }

  public Icon getIcon() {
    return mIcon;
  }

  public String getToolTip() {
    return mToolTip;
  }

  public Object getUserData() {
    return mUserData;
  }

  public void setUserData(Object userData) {
    mUserData = userData;
  }
}
