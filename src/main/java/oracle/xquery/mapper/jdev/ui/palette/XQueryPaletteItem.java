/*
 * Palette item for XQuery functions or declarations that also builds the data handed over when the
 * item is dragged into the mapper. Both constructors store the same descriptive properties and
 * keep a hint object that feeds the transfer data.
 */
package oracle.xquery.mapper.jdev.ui.palette;

import java.lang.ref.SoftReference;

import javax.swing.Icon;

import oracle.ide.palette2.DefaultPaletteItem;
import oracle.xquery.mapper.core.ui.mapper.dnd.XQueryTransferData;
import oracle.xquery.mapper.jdev.ui.palette.dnd.XQueryPaletteTransferable;

public class XQueryPaletteItem extends DefaultPaletteItem {

  public static final String EXTENSION_ID = "oracle.xquery.mapper";
  
  private Object _txDataHint;
  private SoftReference<XQueryTransferData> _txDataRef;
  
  public XQueryPaletteItem(String itemId, String itemProviderId, String itemName, String itemDescription, Icon itemIcon, String itemType,
                   boolean isXQFunction) {
    // When isXQFunction is true the item's name becomes the hint; otherwise the hint is null.
    this(itemId, itemProviderId, itemName, itemDescription, itemIcon, itemType, isXQFunction ? itemName : null);
  }
  
  public XQueryPaletteItem(String itemId, String itemProviderId, String itemName, String itemDescription, Icon itemIcon, String itemType,
                   Object xqFuncOrDeclStr) {
    super();
    setName(itemName);
    setDescription(itemDescription);
    setIcon(itemIcon);
    setItemId(itemId);
    setProviderId(itemProviderId);
    setData("type",itemType);
    setData("editor", XQueryPaletteTransferable.class.getName());
    setData("extension", XQueryPaletteItem.EXTENSION_ID);
    _txDataHint = xqFuncOrDeclStr;
  }

  public XQueryTransferData getTransferData() {
    // The transfer data is cached through a soft reference, so it is rebuilt from the current
    // description, hint and icon whenever the reference was never set or the garbage collector has
    // cleared it.
    XQueryTransferData txData = _txDataRef==null?null:_txDataRef.get();
    if(txData==null) {
      txData = new XQueryTransferData(getDescription(), _txDataHint, getIcon());
      _txDataRef = new SoftReference<XQueryTransferData>(txData);
    }
    return txData;
  }

}
