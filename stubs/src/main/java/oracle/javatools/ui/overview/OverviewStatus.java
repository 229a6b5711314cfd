/* Stand-in for the host IDE's editor overview status (oracle.javatools.ui.overview.OverviewStatus), written from this project's calls. */
package oracle.javatools.ui.overview;

import java.awt.Color;

import oracle.javatools.editor.BasicEditorOverview;

/**
 * The colour of an editor overview's status light: OK, WARNING or ERROR.
 */
public class OverviewStatus {
  public static final Color OK = new Color(0, 160, 0);
  public static final Color WARNING = new Color(230, 170, 0);
  public static final Color ERROR = Color.RED;

  private final BasicEditorOverview m_overview;
  private Color m_color = OK;

  public OverviewStatus(BasicEditorOverview overview) {
    m_overview = overview;
  }

  public void setColor(Color color) {
    m_color = color;
  }

  public Color getColor() {
    return m_color;
  }
}
