/* Stand-in for the host IDE's editor overview mark (oracle.javatools.editor), written from this project's calls: a coloured
   span of the text shown on the overview strip. */
package oracle.javatools.editor;

import java.awt.Color;

public class BasicEditorOverviewMark {
  private final BasicEditorPane mPane;
  private final int mStartOffset;
  private final int mEndOffset;
  private final Color mColor;

  public BasicEditorOverviewMark(BasicEditorPane pane, int startOffset, int endOffset, Color color) {
    mPane = pane;
    mStartOffset = startOffset;
    mEndOffset = endOffset;
    mColor = color;
  }

  public BasicEditorPane getEditorPane() {
    return mPane;
  }

  public int getStartOffset() {
    return mStartOffset;
  }

  public int getEndOffset() {
    return mEndOffset;
  }

  public Color getColor() {
    return mColor;
  }
}
