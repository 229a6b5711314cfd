/*
 * Checks the component palette built for the example main module and the data that dragging a
 * palette function carries. open copies the example files into a new temporary folder and returns
 * an IDE context for invoice.xqy. items flattens a page's groups and sections into palette items,
 * and dragged reads an item's transfer data. The tests check the page order and group names, the
 * module's own and imported functions, the drop text of fn:concat, and that every built-in item
 * matches an engine operator of the same arity.
 */
package oracle.xquery.mapper.jdev.ui.palette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.xml.namespace.QName;

import oracle.ide.Context;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.palette2.PaletteGroup;
import oracle.ide.palette2.PaletteItem;
import oracle.ide.palette2.PalettePage;
import oracle.ide.palette2.PalettePages;
import oracle.ide.palette2.PaletteSection;
import oracle.xml.xquery.operators.OperatorManager;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xquery.mapper.core.mapper.network.impl.UserNsXdbcContext;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.ui.mapper.dnd.XQueryDataFlavor;
import oracle.xquery.mapper.core.ui.mapper.dnd.XQueryTransferData;
import oracle.xquery.mapper.jdev.common.SourceEditorDropHelper;
import oracle.xquery.mapper.jdev.model.IXQueryModelProvider;
import oracle.xquery.mapper.jdev.model.XQueryNodeRecognizer;
import oracle.xquery.mapper.jdev.ui.palette.dnd.XQueryPaletteTransferable;

import org.junit.Test;

/**
 * The palette of the example main module, as the palette provider of the manifest gives it, and
 * what a palette function carries into a drop.
 */
public class XQueryPalettePagesTest {

    /**
     * A fresh folder per call lets each test build its palette from unchanged copies of the
     * example files.
     */
    private static Context open() throws Exception {
        File dir = Files.createTempDirectory("xqpal").toFile();
        for (String f : new String[] { "invoice.xqy", "prices.xqy", "order.xsd" }) {
            Files.copy(new File("example", f).toPath(), new File(dir, f).toPath());
        }
        XQueryNodeRecognizer.initialize();
        Node node = NodeFactory.findOrCreate(new File(dir, "invoice.xqy").toURI().toURL());
        return Context.newIdeContext(node);
    }

    /**
     * A null section name collects every section. Every item is cast to XQueryPaletteItem, so any
     * other item type throws ClassCastException.
     */
    private static List<XQueryPaletteItem> items(PalettePage page, String section) {
        List<XQueryPaletteItem> items = new ArrayList<XQueryPaletteItem>();
        for (PaletteGroup group : page.getGroups()) {
            for (PaletteSection s : group.getSections()) {
                if (section == null || section.equals(s.getName())) {
                    for (PaletteItem item : s.getItems()) {
                        items.add((XQueryPaletteItem)item);
                    }
                }
            }
        }
        return items;
    }

    /**
     * The transfer data is the same data a drag of this item would carry, read through the XQuery
     * data flavor.
     */
    private static XQueryTransferData dragged(XQueryPaletteItem item) throws Exception {
        return (XQueryTransferData)new XQueryPaletteTransferable(item).getTransferData(XQueryDataFlavor.getInstance());
    }

    @Test
    public void pagesOfAnXQueryFile() throws Exception {
        Context context = open();
        PalettePages pages = new XQueryPalettePageProvider().createPalettePages(context);
        List<PalettePage> list = new ArrayList<PalettePage>(pages.getPages());
        // The built-in page comes first and the module's functions page second; the tests that
        // follow rely on this order.
        assertEquals(2, list.size());
        assertEquals("oracle.xquery.mapper.jdev.ui.palette.XQueryBuiltInFunctions", ((XQueryPalettePage)list.get(0)).getData("pageId"));
        assertEquals("oracle.xquery.mapper.jdev.ui.palette.XQueryFunctions", ((XQueryPalettePage)list.get(1)).getData("pageId"));
        List<String> groups = new ArrayList<String>();
        for (PaletteGroup group : list.get(0).getGroups()) {
            groups.add(group.getName());
        }
        assertEquals("[String Functions, Numeric Functions, Aggregate Functions, Boolean Functions, Sequence Functions, "
                     + "Node Functions, Date and Time Functions]", groups.toString());

        // the module's own function, then (once the function list has loaded the import) the imported one
        XQueryPaletteItem own = null;
        // Keeps the last item whose name starts with "invoice(" if several match.
        for (XQueryPaletteItem item : items(list.get(1), null)) {
            if (item.getName().startsWith("invoice(")) {
                own = item;
            }
        }
        assertNotNull(own);
        assertEquals(new QName("http://www.w3.org/2005/xquery-local-functions", "invoice"), dragged(own).getFunctionName());
        // invoice($in) has one parameter, so its maximum parameter count is 1.
        assertEquals(1, dragged(own).getMaxParamCount());
        List<XQueryPaletteItem> imported = items(list.get(1), "prices.xqy");
        // The imported functions load later. Each pass waits 100 ms, and the empty invokeAndWait
        // returns only after all earlier events on the event thread have run. The loop stops after
        // about 10 s or as soon as the prices.xqy section has items.
        for (int i = 0; i < 100 && imported.isEmpty(); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
            imported = items(list.get(1), "prices.xqy");
        }
        assertEquals(1, imported.size());
        assertEquals("prices:line-total($price, $quantity)", imported.get(0).getName());
        assertEquals(new QName("http://example.com/prices", "line-total"), dragged(imported.get(0)).getFunctionName());
        // line-total takes $price and $quantity, so its minimum parameter count is 2.
        assertEquals(2, dragged(imported.get(0)).getMinParamCount());
    }

    @Test
    public void concatCarriesItsNameAndArityIntoADrop() throws Exception {
        Context context = open();
        // The first page from the iterator is the built-in page, matching the order checked in
        // pagesOfAnXQueryFile.
        PalettePage builtIn = new XQueryPalettePageProvider().createPalettePages(context).getPages().iterator().next();
        XQueryPaletteItem concat = null;
        for (XQueryPaletteItem item : items(builtIn, null)) {
            if (item.getName().startsWith("fn:concat(")) {
                concat = item;
            }
        }
        assertNotNull(concat);
        XQueryTransferData data = dragged(concat);
        assertEquals(XQueryTransferData.DataType.BuildinFunction, data.getType());
        assertEquals(new QName("http://www.w3.org/2005/xpath-functions", "concat"), data.getFunctionName());
        // two arguments and the optional one that stands for "..."
        assertEquals(3, data.getMinParamCount());
        assertEquals(3, data.getMaxParamCount());

        // a drop on the source inserts the call with an error stub per argument
        IXQueryModel model = ((IXQueryModelProvider)context.getNode()).getXQueryModel(context);
        // The model is refreshed before its compiled context is read, because the drop text is
        // built from that context.
        model.refresh(false, false);
        // One fn:error() stub for each of the three parameters counted above.
        assertEquals("fn:concat(fn:error(), fn:error(), fn:error())",
                     SourceEditorDropHelper.getStringForArtifact(data, new UserNsXdbcContext(model.getContextAfterCompile())));
    }

    /** A drop on the mapper looks the function up in the engine's table with the item's arity. */
    @Test
    public void everyBuiltInItemIsAnEngineFunctionOfItsArity() throws Exception {
        Context context = open();
        PalettePage builtIn = new XQueryPalettePageProvider().createPalettePages(context).getPages().iterator().next();
        // A standalone engine operator table, used only for lookups and not tied to any module.
        OperatorManager functions = new OperatorManager(null, null);
        List<XQueryPaletteItem> items = items(builtIn, null);
        // Guards against the check passing trivially because the page has no items.
        assertTrue(items.size() > 40);
        for (XQueryPaletteItem item : items) {
            XQueryTransferData data = dragged(item);
            QName name = data.getFunctionName();
            assertNotNull(item.getName(), name);
            // Each name is looked up with the fn prefix and the item's maximum parameter count, so
            // fn:concat is found with arity 3.
            assertNotNull(item.getName(), functions.findOperator(new QNameToken(name.getLocalPart(), name.getNamespaceURI(), "fn"),
                                                                  data.getMaxParamCount()));
        }
    }
}
