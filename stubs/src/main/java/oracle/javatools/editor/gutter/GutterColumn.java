/* Stand-in for the host IDE's gutter column (oracle.javatools.editor.gutter), written from this project's calls: a named list of marks. */
package oracle.javatools.editor.gutter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;

public class GutterColumn {
  private final LineGutterPlugin mGutter;
  private final String mName;
  private final GutterColumnListener mListener;
  private final List<GutterMark> mMarks = new CopyOnWriteArrayList<GutterMark>();

  GutterColumn(LineGutterPlugin gutter, String name, GutterColumnListener listener) {
    mGutter = gutter;
    mName = name;
    mListener = listener;
  }

  public String getName() {
    return mName;
  }

  public GutterColumnListener getListener() {
    return mListener;
  }

  /** Adds a mark at the 1-based line. */
  public GutterMark addGutterMark(int line, Icon icon, String toolTip, int priority, int flags) {
    GutterMark mark = new GutterMark(this, line, icon, toolTip);
    mMarks.add(mark);
    mGutter.repaint();
    return mark;
  }

  public void removeGutterMark(GutterMark mark) {
    if (mMarks.remove(mark) && mListener != null) {
      mListener.markRemoved(mark, mark.getLine());
    }
    mGutter.repaint();
  }

  public void removeAllGutterMarks() {
    for (GutterMark mark : mMarks) {
      removeGutterMark(mark);
    }
  }

  public List<GutterMark> getGutterMarks() {
    return new ArrayList<GutterMark>(mMarks);
  }
}
