/*
 * Shows a list of row objects in a JTable inside a scroll pane; getTableModel returns null until
 * init is called, and each init replaces the model. SimpleTableModel asks IRowValues for each
 * cell's text, and its insert, remove, modify and move methods fire the table events that make the
 * view repaint.
 */
package oracle.xquery.mapper.core.ui.mapper.dialogs;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * A scrollable table over a list of row objects. The cell texts come from an IRowValues.
 */
public class SimpleTableScrollPain<T> extends JScrollPane {

    /**
     * Gives the text of a row's cell, and takes an edited value back.
     */
    public interface IRowValues<T> {
        public String getRowValue(T row, int columnIndex);

        public void setRowValue(T row, int columnIndex, Object value);
    }

    /**
     * Table model over the row list. Cells are not edited in place.
     */
    public static class SimpleTableModel<T> extends AbstractTableModel {
        private final List<T> mRows;
        private final List<String> mColumnNames;
        private final IRowValues<T> mValues;

        SimpleTableModel(List<T> rows, List<String> columnNames, IRowValues<T> values) {
            // Copies the lists, so later changes to the caller's lists do not reach the table and
            // the table's edits do not reach them.
            mRows = new ArrayList<T>(rows);
            mColumnNames = new ArrayList<String>(columnNames);
            mValues = values;
        }

        public int getRowCount() {
            return mRows.size();
        }

        public int getColumnCount() {
            return mColumnNames.size();
        }

        @Override
        public String getColumnName(int column) {
            return mColumnNames.get(column);
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return mValues.getRowValue(mRows.get(rowIndex), columnIndex);
        }

        /**
         * Returns the internal list itself; changing it directly fires no table event.
         */
        public List<T> getRows() {
            return mRows;
        }

        public T getRow(int index) {
            return mRows.get(index);
        }

        /**
         * Inserts row before index; -1 (or any index out of range) appends. Returns the row's index.
         */
        public int insertBeforeRow(T row, int index) {
            // With 3 rows, an index of 5 or -1 becomes 3, so the row goes at the end; an index of
            // 3 also appends.
            if (index < 0 || index > mRows.size())
                index = mRows.size();
            mRows.add(index, row);
            fireTableRowsInserted(index, index);
            return index;
        }

        public void removeRow(int index) {
            mRows.remove(index);
            fireTableRowsDeleted(index, index);
        }

        public void modifyRow(T row, int index) {
            mRows.set(index, row);
            fireTableRowsUpdated(index, index);
        }

        public void moveUp(int index) {
            if (index > 0 && index < mRows.size()) {
                // The removed row goes back one place higher, so index 2 swaps rows 1 and 2, and
                // the event covers both. Index 0 or an out-of-range index does nothing.
                mRows.add(index - 1, mRows.remove(index));
                fireTableRowsUpdated(index - 1, index);
            }
        }

        public void moveDown(int index) {
            // The last row or an out-of-range index is left in place.
            if (index >= 0 && index < mRows.size() - 1) {
                mRows.add(index + 1, mRows.remove(index));
                fireTableRowsUpdated(index, index + 1);
            }
        }
    }

    private final JTable mTable = new JTable();
    private SimpleTableModel<T> mTableModel;

    public SimpleTableScrollPain() {
        setViewportView(mTable);
    }

    public void init(List<T> rows, List<String> columnNames, IRowValues<T> values) {
        mTableModel = new SimpleTableModel<T>(rows, columnNames, values);
        mTable.setModel(mTableModel);
    }

    public JTable getTable() {
        return mTable;
    }

    public SimpleTableModel<T> getTableModel() {
        return mTableModel;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling the scroll pane alone does not disable the components inside it, so the table
        // is set as well.
        mTable.setEnabled(enabled);
    }
}
