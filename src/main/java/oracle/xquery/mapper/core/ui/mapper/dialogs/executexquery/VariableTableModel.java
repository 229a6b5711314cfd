/*
 * Table model for the run dialog's parameter table, with four columns: source, name, type and
 * value. The constructor takes a snapshot of each RunParameter as a row and wraps its value in a
 * new VariableTableCell. setValueAt writes type edits back into the RunParameter and rebuilds that
 * row's value cell when the type changes, while value edits just replace the cell. getCells and
 * setCells export and re-import the value cells, matching restored cells to rows by parameter
 * equality and rejecting unknown parameters or missing files with NoSuchXQueryParameterException.
 */
package oracle.xquery.mapper.core.ui.mapper.dialogs.executexquery;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

import oracle.ide.net.URLFileSystem;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;

public class VariableTableModel extends AbstractTableModel {    
    public VariableTableModel(List<RunParameter> vars) {        
        parameterList = vars;
        
        ResourceBundle bundle = ResourceBundle.getBundle("oracle/xquery/mapper/core/ui/mapper/dialogs/executexquery/RunXQuery"); 
        
        columnNames = new String[4];
        columnNames[0] = bundle.getString("runXqPanel.columnSource");
        columnNames[1] = bundle.getString("runXqPanel.columnName");
        columnNames[2] = bundle.getString("runXqPanel.columnType");
        columnNames[3] = bundle.getString("runXqPanel.columnValue");
        // These are per-instance values derived from the column count: with four columns, the
        // value column is 3 and the type column is 2.
        VALUE_COLUMN_NUM = columnNames.length - 1;
        TYPE_COLUMN_NUM = columnNames.length - 2;
        int varListSize = parameterList.size();
        // The row count is fixed here; later additions to the parameter list do not appear in the
        // table.
        cells = new Object[varListSize][4];
        for (int i = 0; i < varListSize; i++) {        
            RunParameter parameter = parameterList.get(i);
            cells[i][0] = parameter.getSource();
            cells[i][1] = QNameUtil.qNameToString(parameter.getVariableName());
            cells[i][2] = parameter.getVariableType();
            VariableTableCell tCell = new VariableTableCell(parameter);
            cells[i][3] = tCell;
        }
    }

    public int getRowCount() {
        return cells.length;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return cells[rowIndex][columnIndex];
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // A type edit updates the parameter's type, schema location and namespace.
        if (columnIndex == TYPE_COLUMN_NUM) {
            ISequenceTypeDeclaration typeDeclaration = (ISequenceTypeDeclaration)aValue;
            RunParameter parameter = parameterList.get(rowIndex);
            parameter.setType(typeDeclaration);
            URL schemaLocation = typeDeclaration.getTypedObjSchemaLocation();
            parameter.setSchemaUrl(schemaLocation);
            
            // The namespace URI is set only when an effective typed name exists; otherwise the
            // earlier schemaUri stays.
            if (typeDeclaration.getEffectiveTypedObjName() != null) {
                parameter.setSchemaUri(typeDeclaration.getEffectiveTypedObjName().getNamespaceURI());
            }
            
            // The value cell is rebuilt only when the type really changes, which discards values
            // entered for the old type; setting the same type again keeps them.
            if (!CommonUtils.nullEquals(typeDeclaration, cells[rowIndex][TYPE_COLUMN_NUM])) 
            {
                cells[rowIndex][TYPE_COLUMN_NUM] = typeDeclaration;
                cells[rowIndex][VALUE_COLUMN_NUM] = new VariableTableCell(parameter);               
            }
            
        } else {
            // Every non-type column is written to the value column.
            VariableTableCell cell = (VariableTableCell)aValue;
            cells[rowIndex][VALUE_COLUMN_NUM] = cell;
        }

        // A full data-changed event is fired even though only one row changed.
        fireTableDataChanged();
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * The context-item row allows editing of its type. Empty-sequence rows have no editable value,
     * and every other row allows only its value column. For example, a context-item row that is
     * also empty-sequence still edits its type but not its value.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (parameterList.get(rowIndex).isContextItem()
            && columnIndex == TYPE_COLUMN_NUM) {
            return true;
        }
        if (parameterList.get(rowIndex).getVariableType().getForm() == ISequenceTypeDeclaration.Form.EMPTY_SEQUENCE
            && columnIndex == VALUE_COLUMN_NUM)
            return false;
        return (columnIndex == VALUE_COLUMN_NUM);
    }
    
    /**
     * Returns the current value cells themselves in row order, not copies.
     */
    protected List<VariableTableCell> getCells() {
        List<VariableTableCell> list = new ArrayList<VariableTableCell>();
        
        for (Object[] row : cells) {
            VariableTableCell ctc = (VariableTableCell)row[VALUE_COLUMN_NUM];
            list.add(ctc);
        }
                
        return list;
    }
    
    public RunParameter getRunParameter(int row)
    {
        return parameterList.get(row);
    }
    
    /**
     * Cells are applied in list order, and the first failure throws, so rows matched before it
     * stay updated.
     */
    protected void setCells(List<VariableTableCell> vtc) throws NoSuchXQueryParameterException {        
        for (VariableTableCell cell : vtc) {
            int row = findRowForCell(cell);
            // No row has an equal parameter, so the restored cell refers to a parameter that is no
            // longer present.
            if (row == -1) {
                throw new NoSuchXQueryParameterException(mBundle.getString("oldParamInStorage"));
            } else {
                List<URL> urls = cell.getUrlValues();
                if (urls != null && urls.size() > 0) {
                    for (URL url : urls) {
                        // Every URL in the cell must exist; the message names the first missing
                        // path.
                        if (!URLFileSystem.exists(url)) {
                            String path = URLFileSystem.getPlatformPathName(url);
                            throw new NoSuchXQueryParameterException(mBundle.getString("cannotLocateFile") + " \"" + path + "\"");
                        }
                    }
                }
                if (cells.length > row) {                    
                    // The restored cell's type replaces the row's current type, both in the
                    // parameter and in the type column.
                    ISequenceTypeDeclaration type = cell.getParameter().getVariableType();
                    parameterList.get(row).setType(type);
                    cells[row][TYPE_COLUMN_NUM] = type;
                    cells[row][VALUE_COLUMN_NUM] = cell;
                }
            }
        }                    
    }
    
    /**
     * Linear search comparing each row's value-cell parameter by equals; it returns the first
     * match, or -1 when none matches.
     */
    private int findRowForCell(VariableTableCell cell) {
        RunParameter param = cell.getParameter();
        for (int i=0; i<cells.length; i++) {
            VariableTableCell c = (VariableTableCell)cells[i][VALUE_COLUMN_NUM];
            RunParameter cParam = c.getParameter();
            if (cParam.equals(param)) {
                return i;
            }
        }        
        return -1;
    }
    
    private String[] columnNames;
    private List<RunParameter> parameterList;
    private Object[][] cells;
    private int VALUE_COLUMN_NUM;
    private int TYPE_COLUMN_NUM;
    
    static final ResourceBundle mBundle = ResourceBundle.getBundle("oracle/xquery/mapper/core/ui/mapper/dialogs/executexquery/RunXQuery");
}
