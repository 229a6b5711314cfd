/* Stand-in for the host IDE's editor overview strip (oracle.javatools.editor), written from this project's calls: keeps the
   marks and the status it is given, draws the status colour at the top and each mark as a bar at its line's height;
   a click on a mark puts the caret there. */
package oracle.javatools.editor;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

import oracle.javatools.buffer.LineMap;
import oracle.javatools.ui.overview.OverviewStatus;

public class BasicEditorOverview extends JComponent {
  private final BasicEditorPane mPane;
  private final List<BasicEditorOverviewMark> mMarks = new CopyOnWriteArrayList<BasicEditorOverviewMark>();
  private OverviewStatus mStatus;

  public BasicEditorOverview(BasicEditorPane pane) {
    mPane = pane;
    setPreferredSize(new Dimension(12, 100));
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // a click on a mark puts the caret at its start
        for (BasicEditorOverviewMark mark : mMarks) {
          if (Math.abs(markY(mark) + 1 - e.getY()) <= 3) {
            mPane.setCaretPosition(Math.max(0, Math.min(mark.getStartOffset(), mPane.getDocument().getLength())));
            mPane.requestFocusInWindow();
            return;
          }
        }
      }
    });
  }

  private int markY(BasicEditorOverviewMark mark) {
    BasicDocument doc = (BasicDocument)mPane.getDocument();
    LineMap lines = doc.getLineMap();
    int lineCount = lines.getLineFromOffset(doc.getLength()) + 1;
    int offset = Math.max(0, Math.min(mark.getStartOffset(), doc.getLength()));
    return 12 + (int)((long)lines.getLineFromOffset(offset) * (getHeight() - 15) / lineCount);
  }

  public void addMark(BasicEditorOverviewMark mark) {
    mMarks.add(mark);
    repaint();
  }

  public void removeMark(BasicEditorOverviewMark mark) {
    mMarks.remove(mark);
    repaint();
  }

  public List<BasicEditorOverviewMark> getMarks() {
    return new ArrayList<BasicEditorOverviewMark>(mMarks);
  }

  public void setStatus(OverviewStatus status) {
    mStatus = status;
    repaint();
  }

  public OverviewStatus getStatus() {
    return mStatus;
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (!(mPane.getDocument() instanceof BasicDocument)) {
      return;
    }
    if (mStatus != null) {
      g.setColor(mStatus.getColor());
      g.fillRect(2, 1, getWidth() - 4, 8);
    }
    for (BasicEditorOverviewMark mark : mMarks) {
      int y = markY(mark);
      g.setColor(mark.getColor());
      g.fillRect(2, y, getWidth() - 4, 3);
    }
  }
}
