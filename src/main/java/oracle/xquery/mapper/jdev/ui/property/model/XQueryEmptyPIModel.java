package oracle.xquery.mapper.jdev.ui.property.model;

import oracle.bali.inspector.PropertyModel;

/**
 * Class XQueryEmptyPIModel is an empty property model with no columns and no rows.
 */
public class XQueryEmptyPIModel extends PropertyModel {

    public XQueryEmptyPIModel() {
        super();
    }

    public Object[] getColumnMapping() {
        return new Object[0];
    }

    /**
     * The display name is null, not an empty string.
     */
    public String getTargetDisplayName() {
        return null;
    }

    public void invalidateValueData() {
    }

    public int getRowCount() {
        return 0;
    }

    /**
     * This returns null for any indices, since there are no rows or columns.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        return null;
    }

}
