/*
 * Paints a value-column cell as a label with the cell's text next to an ellipsis button. The
 * layout matches VariableCellEditor, so the cell looks the same when editing starts. No listener
 * is attached, because renderer components only paint and never receive clicks.
 */
package oracle.xquery.mapper.core.ui.mapper.dialogs.executexquery;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.TableCellRenderer;

public class VariableCellRenderer extends JPanel implements TableCellRenderer {

    public VariableCellRenderer() {
        // Create Panel
        super();
        // Create Label
        label = new JLabel();
        // Create Button
        setBackground(Color.white);
        editBt = new EditJButton();
        // Create ToolBar
        JToolBar tb = new JToolBar();
        // Add Button to ToolBar
        tb.add(editBt);
        tb.setBorder(BorderFactory.createEmptyBorder());
        // Add both to Panel using BorderLayout
        setLayout(new BorderLayout());
        add(label, BorderLayout.CENTER);
        add(tb, BorderLayout.EAST);
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }

    // Implementation of TableCellRenderer
    public Component getTableCellRendererComponent(JTable table, Object value,
                                              boolean isSelected, boolean hasFocus, int row,
                                              int column) {
        // Null shows an empty label; a value of any other type fails the cast.
        VariableTableCell data = (VariableTableCell)value;
        if (data != null) {
            label.setText(data.toString());
        } else {
            label.setText("");
        }
        // The same panel instance is returned and repainted for every cell.
        return this;
    }

    protected JLabel label;
    protected JButton editBt;
    
}
