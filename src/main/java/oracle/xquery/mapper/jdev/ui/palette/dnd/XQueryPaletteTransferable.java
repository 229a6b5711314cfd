package oracle.xquery.mapper.jdev.ui.palette.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import oracle.xquery.mapper.core.ui.mapper.dnd.XQueryDataFlavor;
import oracle.xquery.mapper.jdev.ui.palette.XQueryPaletteItem;

/**
 * What is dragged from an XQuery palette item: its XQueryTransferData for the mapper and source
 * editor drop targets, and its text for any other target. The palette item names this class as
 * its "editor" data, and the palette creates it with the dragged item.
 */
public class XQueryPaletteTransferable implements Transferable {
    private final XQueryPaletteItem mItem;

    public XQueryPaletteTransferable(XQueryPaletteItem item) {
        mItem = item;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { XQueryDataFlavor.getInstance(), DataFlavor.stringFlavor };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return XQueryDataFlavor.getInstance().equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (XQueryDataFlavor.getInstance().equals(flavor))
            return mItem.getTransferData();
        if (DataFlavor.stringFlavor.equals(flavor))
            return mItem.getName();
        throw new UnsupportedFlavorException(flavor);
    }
}
