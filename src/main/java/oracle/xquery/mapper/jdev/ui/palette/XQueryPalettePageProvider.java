/*
 * Supplies the XQuery palette. It returns null for nodes that are not AbstractXQueryNode; for
 * those that are, it returns the shared XQueryPalettePages instance after pointing it at the
 * context.
 */
package oracle.xquery.mapper.jdev.ui.palette;

import oracle.ide.Context;
import oracle.ide.palette2.PalettePageProvider;
import oracle.ide.palette2.PalettePages;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;

public class XQueryPalettePageProvider extends PalettePageProvider {

    public XQueryPalettePageProvider() {
    }

    public PalettePages createPalettePages(Context context) {
        // Only shown for XQuery nodes
        if (!(context.getNode() instanceof AbstractXQueryNode)) {
            return null;
        } 
        XQueryPalettePages pages = XQueryPalettePages.getInstance();
        // setContext rebuilds the pages only when the context differs from the previous one.
        pages.setContext(context);
        return pages;
    }
}
