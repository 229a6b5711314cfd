/* Stand-in for the host IDE's titled component (oracle.javatools.ui.ComponentWithTitlebar), written from this project's calls. */
package oracle.javatools.ui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A component under a title bar made of a label and a control bar.
 */
public class ComponentWithTitlebar<T extends JComponent> extends JPanel {
  private final JPanel m_titlebar = new JPanel(new BorderLayout());
  private JScrollPane m_scroll;

  public ComponentWithTitlebar() {
    super(new BorderLayout());
    add(m_titlebar, BorderLayout.NORTH);
  }

  public void setLabel(JLabel label) {
    m_titlebar.add(label, BorderLayout.WEST);
  }

  public void setControlBar(ControlBar controlBar) {
    m_titlebar.add(controlBar, BorderLayout.EAST);
  }

  public void setComponent(T component) {
    if (m_scroll != null) {
      remove(m_scroll);
    }
    m_scroll = new JScrollPane(component);
    add(m_scroll, BorderLayout.CENTER);
  }
}
