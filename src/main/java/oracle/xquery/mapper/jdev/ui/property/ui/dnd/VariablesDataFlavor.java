package oracle.xquery.mapper.jdev.ui.property.ui.dnd;

import java.awt.datatransfer.DataFlavor;

/**
 * DataFlavor used for representing the transferable data of Transferable object 
 * in the implementation of DnD path to tree model.
 */
public class VariablesDataFlavor extends DataFlavor {
    
    private static VariablesDataFlavor m_flavor;
    
    public VariablesDataFlavor() {
        super(VariablesPathTransferHandler.VariablesTransferData.class, "Variables Transfer Data");
    }

    /**
     * Created on first call and reused afterwards, so every caller gets the same flavor object.
     */
    public static VariablesDataFlavor getInstance() {
        if (m_flavor == null) {
            m_flavor = new VariablesDataFlavor();
        }
        return m_flavor;
    }
}
