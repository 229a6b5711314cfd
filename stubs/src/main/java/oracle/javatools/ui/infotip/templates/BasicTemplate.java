/* Stand-in for the host IDE's info tips (oracle.javatools.ui.infotip.templates.BasicTemplate), written from this project's calls. */
package oracle.javatools.ui.infotip.templates;

import javax.swing.JComponent;

/**
 * The content of an info tip: a component.
 */
public class BasicTemplate {
  private final JComponent m_content;

  public BasicTemplate(JComponent content) {
    m_content = content;
  }

  public JComponent getContent() {
    return m_content;
  }
}
