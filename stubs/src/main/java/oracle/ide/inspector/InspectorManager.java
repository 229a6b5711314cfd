/* Stand-in for the host IDE's property inspector (oracle.ide.inspector.InspectorManager), written from this project's calls. */
package oracle.ide.inspector;

import java.awt.BorderLayout;
import java.beans.PropertyEditor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.AbstractTableModel;

import oracle.bali.inspector.PropertyModel;
import oracle.ide.docking.Dockable;

/**
 * Holds the inspector window, a panel the host places. {@link #inspect} shows an inspectable in
 * it: its toolbar actions and a name/value table of its property model, where a value is edited
 * through the row's editor (a PropertyEditor) when it has one.
 */
public class InspectorManager {
  private static final InspectorManager s_manager = new InspectorManager();

  private final JPanel m_panel = new JPanel(new BorderLayout());
  private final Dockable m_view = new Dockable() {
    public JComponent getHostedComponent() {
      return m_panel;
    }
  };

  public static InspectorManager getInspectorManager() {
    return s_manager;
  }

  /** The inspector window last shown. */
  public Dockable getLastView() {
    return m_view;
  }

  public void inspect(Inspectable inspectable) {
    m_panel.removeAll();
    PropertyModel model = inspectable == null ? null : inspectable.getPropertyModel();
    if (inspectable instanceof ComponentLevelActions) {
      JToolBar toolbar = new JToolBar();
      toolbar.setFloatable(false);
      for (Action action : ((ComponentLevelActions)inspectable).getToolbarActions()) {
        toolbar.add(action);
      }
      m_panel.add(toolbar, BorderLayout.NORTH);
    }
    if (model != null) {
      m_panel.add(new JLabel(model.getTargetDisplayName()), BorderLayout.SOUTH);
      m_panel.add(new JScrollPane(new JTable(new PropertyTable(model))), BorderLayout.CENTER);
    }
    m_panel.revalidate();
    m_panel.repaint();
  }

  /**
   * The visible rows of a property model as name and value.
   */
  private static class PropertyTable extends AbstractTableModel {
    private final PropertyModel m_model;
    private final List<Integer> m_rows = new ArrayList<Integer>();

    PropertyTable(PropertyModel model) {
      m_model = model;
      for (int row = 0; row < model.getRowCount(); row++) {
        if (!Boolean.TRUE.equals(get(row, PropertyModel.COLUMN_IS_HIDDEN))) {
          m_rows.add(row);
        }
      }
    }

    private Object get(int row, Object columnId) {
      for (int c = 0; c < m_model.getColumnMapping().length; c++) {
        if (columnId.equals(m_model.getColumnMapping()[c])) {
          return m_model.getValueAt(row, c);
        }
      }
      return null;
    }

    public int getRowCount() {
      return m_rows.size();
    }

    public int getColumnCount() {
      return 2;
    }

    public String getColumnName(int column) {
      return column == 0 ? "Property" : "Value";
    }

    public Object getValueAt(int row, int column) {
      int r = m_rows.get(row);
      if (column == 0) {
        return get(r, PropertyModel.COLUMN_DISPLAY_NAME);
      }
      Object editor = get(r, PropertyModel.COLUMN_EDITOR_FACTORY_2);
      return editor instanceof PropertyEditor ? ((PropertyEditor)editor).getAsText() : get(r, PropertyModel.COLUMN_VALUE);
    }

    public boolean isCellEditable(int row, int column) {
      return column == 1 && get(m_rows.get(row), PropertyModel.COLUMN_EDITOR_FACTORY_2) instanceof PropertyEditor
        && !Boolean.FALSE.equals(get(m_rows.get(row), PropertyModel.COLUMN_IS_WRITABLE));
    }

    public void setValueAt(Object value, int row, int column) {
      ((PropertyEditor)get(m_rows.get(row), PropertyModel.COLUMN_EDITOR_FACTORY_2)).setAsText(String.valueOf(value));
      fireTableRowsUpdated(row, row);
    }
  }
}
