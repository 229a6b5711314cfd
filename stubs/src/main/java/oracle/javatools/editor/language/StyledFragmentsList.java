/* Stand-in for the host IDE's list of styled text fragments (oracle.javatools.editor.language), written from this project's calls:
   fragments in the order they were added, a later one winning where two cover the same character. */
package oracle.javatools.editor.language;

import java.util.ArrayList;
import java.util.List;

public class StyledFragmentsList {
  private final List<int[]> mRanges = new ArrayList<int[]>();
  private final List<BaseStyle> mStyles = new ArrayList<BaseStyle>();

  /** Adds the fragment [start, end) drawn in the style. */
  public void addFragment(int start, int end, BaseStyle style) {
    mRanges.add(new int[] { start, end });
    mStyles.add(style);
  }

  public int size() {
    return mStyles.size();
  }

  public int getStartOffset(int index) {
    return mRanges.get(index)[0];
  }

  public int getEndOffset(int index) {
    return mRanges.get(index)[1];
  }

  public BaseStyle getStyle(int index) {
    return mStyles.get(index);
  }

  /** The style of each character of [start, end), null where no fragment covers it. */
  public BaseStyle[] getStyles(int start, int end) {
    BaseStyle[] styles = new BaseStyle[Math.max(end - start, 0)];
    for (int i = 0; i < size(); i++) {
      int from = Math.max(getStartOffset(i), start);
      int to = Math.min(getEndOffset(i), end);
      for (int j = from; j < to; j++) {
        styles[j - start] = getStyle(i);
      }
    }
    return styles;
  }
}
