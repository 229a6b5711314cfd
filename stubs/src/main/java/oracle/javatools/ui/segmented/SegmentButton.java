/* Stand-in for the host IDE's segmented control (oracle.javatools.ui.segmented.SegmentButton), written from this project's calls. */
package oracle.javatools.ui.segmented;

import javax.swing.Action;
import javax.swing.JToggleButton;

/**
 * The toggle button of a segment.
 */
public class SegmentButton extends JToggleButton {
  public SegmentButton(Action action) {
    super(action);
  }
}
