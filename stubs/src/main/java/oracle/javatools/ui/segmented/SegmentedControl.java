/* Stand-in for the host IDE's segmented control (oracle.javatools.ui.segmented.SegmentedControl), written from this project's calls. */
package oracle.javatools.ui.segmented;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;

/**
 * A row of segments of which one is chosen at a time.
 */
public class SegmentedControl extends JPanel {
  private final ButtonGroup m_group = new ButtonGroup();
  private final List<SegmentButton> m_buttons = new ArrayList<SegmentButton>();

  public SegmentedControl() {
    super(new FlowLayout(FlowLayout.LEFT, 0, 0));
    setOpaque(false);
  }

  public void addSegment(Segment segment) {
    SegmentButton button = segment.createButton();
    m_group.add(button);
    m_buttons.add(button);
    add(button);
  }

  public List<SegmentButton> getSegmentButtons() {
    return new ArrayList<SegmentButton>(m_buttons);
  }
}
