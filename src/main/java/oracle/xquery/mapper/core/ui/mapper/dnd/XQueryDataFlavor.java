/*
 * Holds one shared DataFlavor for XQueryTransferData, created lazily under the class lock, so
 * every caller compares against the same instance.
 */
package oracle.xquery.mapper.core.ui.mapper.dnd;

import java.awt.datatransfer.DataFlavor;

public class XQueryDataFlavor extends DataFlavor {
	private static XQueryDataFlavor dataFlavor;
	
	public synchronized static XQueryDataFlavor getInstance() {
		if (dataFlavor == null)
			dataFlavor = new XQueryDataFlavor();
		return dataFlavor;
	}
	
	private XQueryDataFlavor() {
		super(XQueryTransferData.class, "XQuery DnD Transfer Data");	
	}
}
