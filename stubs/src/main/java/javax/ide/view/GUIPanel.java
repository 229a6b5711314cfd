/* Stand-in for the host IDE's GUI panel holder (javax.ide.view.GUIPanel), written from this project's calls. */
package javax.ide.view;

import java.awt.Component;

/**
 * A panel shown by the host, with the component that gets the focus first.
 */
public class GUIPanel {
  private final Component m_gui;
  private final Component m_focusComponent;

  public GUIPanel(Component gui, Component focusComponent) {
    m_gui = gui;
    m_focusComponent = focusComponent;
  }

  public Component getGUI() {
    return m_gui;
  }

  public Component getFocusComponent() {
    return m_focusComponent;
  }
}
