/*
 * Table renderer that shows URL values as platform path names through URLFileSystem. It passes any
 * other value, including null, to the default renderer unchanged.
 */
package oracle.xquery.mapper.core.ui.mapper.dialogs.executexquery;

import java.net.URL;

import javax.swing.table.DefaultTableCellRenderer;

import oracle.ide.net.URLFileSystem;

public class SeqItemCellRenderer extends DefaultTableCellRenderer {
    
    public SeqItemCellRenderer() {
        super();
    }
    
    protected void setValue(Object value) {
        if (value instanceof URL) {
            URL url = (URL)value;
            String path = URLFileSystem.getPlatformPathName(url);
            super.setValue(path);
        } else {
            super.setValue(value);
        }
    }
    
}
