/* Stand-in for the host IDE's highlight style (oracle.javatools.editor.highlight), written from this project's calls:
   a named colour drawn as an underline or as a background. */
package oracle.javatools.editor.highlight;

import java.awt.Color;

public class HighlightStyle {
  private final String mId;
  private final String mName;
  private final boolean mUnderline;
  private final int mPriority;
  private final int mType;
  private final Color mColor;

  HighlightStyle(String id, String name, boolean underline, int priority, int type, Color color) {
    mId = id;
    mName = name;
    mUnderline = underline;
    mPriority = priority;
    mType = type;
    mColor = color;
  }

  public String getId() {
    return mId;
  }

  public String getName() {
    return mName;
  }

  public boolean isUnderline() {
    return mUnderline;
  }

  public int getPriority() {
    return mPriority;
  }

  public int getType() {
    return mType;
  }

  public Color getColor() {
    return mColor;
  }
}
