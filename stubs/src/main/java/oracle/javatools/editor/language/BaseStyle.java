/* Stand-in for the host IDE's text style (oracle.javatools.editor.language), written from this project's calls:
   a named colour and font style, taking what it leaves unset from its parent style. */
package oracle.javatools.editor.language;

import java.awt.Color;

public class BaseStyle {
  private final String mName;
  private final String mDisplayName;
  private final BaseStyle mParent;
  private final Color mForeground;
  private final int mFontStyle;

  BaseStyle(String name, String displayName, BaseStyle parent, Color foreground, int fontStyle) {
    mName = name;
    mDisplayName = displayName;
    mParent = parent;
    mForeground = foreground;
    mFontStyle = fontStyle;
  }

  public String getName() {
    return mName;
  }

  public String getDisplayName() {
    return mDisplayName;
  }

  public Color getForeground() {
    return mForeground != null || mParent == null ? mForeground : mParent.getForeground();
  }

  /** A java.awt.Font style; -1 means the parent's. */
  public int getFontStyle() {
    return mFontStyle >= 0 || mParent == null ? Math.max(mFontStyle, 0) : mParent.getFontStyle();
  }
}
