/* Stand-in for the host IDE's segmented control (oracle.javatools.ui.segmented.ActionSegment), written from this project's calls. */
package oracle.javatools.ui.segmented;

import javax.swing.Action;

/**
 * A segment that performs an action when chosen.
 */
public class ActionSegment extends Segment {
  private final Action m_action;

  public ActionSegment(Action action) {
    m_action = action;
  }

  protected SegmentButton createButton() {
    return new SegmentButton(m_action);
  }
}
