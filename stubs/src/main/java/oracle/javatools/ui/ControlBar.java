/* Stand-in for the host IDE's button bar (oracle.javatools.ui.ControlBar), written from this project's calls. */
package oracle.javatools.ui;

import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * A row of small buttons; the alignment is a FlowLayout alignment.
 */
public class ControlBar extends JPanel {
  public ControlBar() {
    super(new FlowLayout(FlowLayout.TRAILING, 2, 0));
  }

  public void setAlignment(int alignment) {
    ((FlowLayout)getLayout()).setAlignment(alignment);
  }
}
