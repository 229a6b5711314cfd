/* Stand-in for the host IDE's gutter column listener (oracle.javatools.editor.gutter), written from this project's calls. */
package oracle.javatools.editor.gutter;

import java.awt.event.MouseEvent;

public class GutterColumnListener {
  public String getMarkToolTip(GutterMark mark, MouseEvent event) {
    return mark.getToolTip();
  }

  public void markMoved(GutterMark mark, int oldLine, int newLine) {
  }

  public void markRemoved(GutterMark mark, int line) {
  }

  public void markClicked(GutterMark mark, int line, MouseEvent event) {
  }
}
