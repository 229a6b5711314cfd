/* Stand-in for the host IDE's info tips (oracle.javatools.ui.infotip.InfoTipHover), written from this project's calls. */
package oracle.javatools.ui.infotip;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

import oracle.ide.hover.HoverFlavor;
import oracle.javatools.ui.infotip.templates.BasicTemplate;

/**
 * A popup showing a template's content just below a rectangle of an owner component.
 */
public class InfoTipHover {
  private final BasicTemplate m_template;
  private final Component m_owner;
  private final Rectangle m_area;
  private Popup m_popup;

  public InfoTipHover(BasicTemplate template, InfoTipStyles style, Component owner, Rectangle area, HoverFlavor flavor) {
    m_template = template;
    m_owner = owner;
    m_area = area;
  }

  public void showHover() {
    if (m_popup != null || !m_owner.isShowing()) {
      return;
    }
    JPanel panel = new JPanel(new java.awt.BorderLayout());
    panel.setBorder(BorderFactory.createLineBorder(java.awt.Color.GRAY));
    JComponent content = m_template.getContent();
    panel.add(content);
    Point p = new Point(m_area.x, m_area.y + m_area.height + 2);
    SwingUtilities.convertPointToScreen(p, m_owner);
    m_popup = PopupFactory.getSharedInstance().getPopup(m_owner, panel, p.x, p.y);
    m_popup.show();
  }

  public void hideHover() {
    if (m_popup != null) {
      m_popup.hide();
      m_popup = null;
    }
  }
}
