/* Stand-in for the host IDE's table (oracle.javatools.ui.table.GenericTable), written from this project's calls. */
package oracle.javatools.ui.table;

import javax.swing.JTable;

/**
 * A JTable with the host's look options (rollover highlighting, tooltips, column header
 * selection), which are only recorded here.
 */
public class GenericTable extends JTable {
  private boolean m_rollover = true;
  private boolean m_showToolTips = true;
  private boolean m_columnHeaderSelection;

  public GenericTable() {
  }

  public void setRolloverHighlightingEnabled(boolean enabled) {
    m_rollover = enabled;
  }

  public void setShowToolTips(boolean show) {
    m_showToolTips = show;
  }

  public void setColumnHeaderSelectionEnabled(boolean enabled) {
    m_columnHeaderSelection = enabled;
  }
}
