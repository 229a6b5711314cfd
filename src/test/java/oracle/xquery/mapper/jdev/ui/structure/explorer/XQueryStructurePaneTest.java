/*
 * Tests the XQuery structure explorer. context copies the example's library module and schema
 * beside a freshly written main module, then wraps the node in an IDE context. An explorer is
 * given that context, and its tree is read on the event thread as a bracketed string of labels.
 * One test checks the folders and names, and that an inserted function appears after the rebuild.
 * The other selects the function element in the tree, runs the show-in-source action on it and
 * checks the selection in the current code editor.
 */
package oracle.xquery.mapper.jdev.ui.structure.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import oracle.ide.Context;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.TextNode;
import oracle.javatools.buffer.TextBuffer;
import oracle.xquery.mapper.jdev.model.XQueryNodeRecognizer;
import oracle.xquery.mapper.jdev.ui.actions.ShowStructureInSourceAction;

import org.junit.Test;

/**
 * The structure pane of a main module with one namespace declaration, schema import, module
 * import, variable and function, as the host shows it once XQueryStructureAddin is initialized.
 */
public class XQueryStructurePaneTest {
    /**
     * The prolog holds one declaration of each kind the pane groups; the schema and module
     * locations name the files that context copies from the example folder.
     */
    static final String MAIN =
        "xquery version \"1.0\";\n" +
        "declare namespace x = \"urn:x\";\n" +
        "import schema namespace ns = \"http://example.com/order\" at \"order.xsd\";\n" +
        "import module namespace prices = \"http://example.com/prices\" at \"prices.xqy\";\n" +
        "declare variable $order as element(ns:order) external;\n" +
        "declare function local:total($in as element(ns:order)) as xs:decimal\n" +
        "{\n" +
        "  fn:sum(for $i in $in/ns:item return prices:line-total($i/ns:price, $i/ns:quantity))\n" +
        "};\n" +
        "local:total($order)\n";

    /** The main module (beside the example's library module and schema) as a node, in a context. */
    static Context context(String text) throws Exception {
        // A fresh directory per call, so each test's node is made for a new URL.
        File dir = Files.createTempDirectory("xqstruct").toFile();
        for (String f : new String[] { "prices.xqy", "order.xsd" }) {
            Files.copy(new File("example", f).toPath(), new File(dir, f).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File main = new File(dir, "main.xqy");
        Files.write(main.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // The recognizer is initialized before the node is looked up.
        XQueryNodeRecognizer.initialize();
        Node node = NodeFactory.findOrCreate(main.toURI().toURL());
        return Context.newIdeContext(node);
    }

    /** The labels of the tree, a folder followed by its children in brackets. */
    private static String labels(TreeModel model, Object parent) {
        // Recursive: a leaf contributes its toString label, and a folder contributes its label
        // followed by its children's list, e.g. "Variables[order]".
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < model.getChildCount(parent); i++) {
            Object child = model.getChild(parent, i);
            list.add(child + (model.isLeaf(child) ? "" : labels(model, child)));
        }
        return list.toString();
    }

    /**
     * A one-element array carries the string out of the runnable, since the anonymous class can
     * only capture final locals.
     */
    private static String shown(final XQueryStructureExplorer explorer) throws Exception {
        final String[] result = new String[1];
        SwingUtilities.invokeAndWait(new Runnable() { // after the rebuild the explorer scheduled
            public void run() {
                JTree tree = explorer.getTree();
                result[0] = labels(tree.getModel(), tree.getModel().getRoot());
            }
        });
        return result[0];
    }

    @Test
    public void foldersAndNames() throws Exception {
        Context context = context(MAIN);
        XQueryStructureExplorer explorer = new XQueryStructureExplorer();
        explorer.setContext(context);
        // The whole string is compared, so any change of folder, label or order fails the test.
        assertEquals("[Namespaces[x=urn:x, prices=http://example.com/prices, ns=http://example.com/order], " +
                     "Variables[order], XML schemas and WSDLs[order.xsd], Library modules[prices.xqy], Functions[local:total]]",
                     shown(explorer));

        // a function added to the text shows after the rebuild that the model's update schedules
        TextBuffer buffer = ((TextNode)context.getNode()).acquireTextBuffer();
        String text = buffer.getString(0, buffer.getLength());
        // The insertion is made under the buffer's write lock, which finally releases even if
        // insert throws.
        buffer.writeLock();
        try {
            // Inserted just before the body expression, so it becomes the last prolog declaration.
            buffer.insert(text.indexOf("local:total($order)"), "declare function local:none() { () };\n".toCharArray());
        } finally {
            buffer.writeUnlock();
        }
        String shown = null;
        // The rebuild happens later, so this polls every 100 ms for up to ten seconds; if the
        // function never appears, the last string read becomes the assertion message.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            shown = shown(explorer);
            if (shown.contains("local:none"))
                break;
        }
        // The new function follows local:total, in text order.
        assertTrue(shown, shown.endsWith("Functions[local:total, local:none]]"));
    }

    @Test
    public void sourceActionSelectsDeclaration() throws Exception {
        final Context context = context(MAIN);
        final XQueryStructureExplorer explorer = new XQueryStructureExplorer();
        explorer.setContext(context);
        // Reading the tree once waits for the initial build before its rows are used.
        shown(explorer);
        final XQueryFunctionElement[] function = new XQueryFunctionElement[1];
        SwingUtilities.invokeAndWait(new Runnable() { // the element the context menu is opened on
            public void run() {
                JTree tree = explorer.getTree();
                // Expanding the last row makes the folder's only child, local:total, the new last
                // row, which is then selected.
                tree.expandRow(tree.getRowCount() - 1); // the functions folder
                tree.setSelectionRow(tree.getRowCount() - 1);
                // After the selection, the explorer's context carries the selected tree element.
                function[0] = (XQueryFunctionElement)explorer.getContext(null).getElement();
            }
        });
        // The action receives the explorer's context and the function's prolog element.
        new ShowStructureInSourceAction(explorer.getContext(null), function[0].getPrologElement()).actionPerformed(null);
        final CodeEditor[] editor = new CodeEditor[1];
        SwingUtilities.invokeAndWait(new Runnable() { // after the editor opened
            public void run() {
                editor[0] = (CodeEditor)EditorManager.getEditorManager().getCurrentEditor();
            }
        });
        // The buffer is unchanged in this test, so offsets in MAIN match the editor's.
        int start = MAIN.indexOf("declare function local:total");
        assertEquals(start, editor[0].getSelectionStart());
        String selected = editor[0].getSelectedText();
        // The selection must begin with the declaration and end at its closing brace, with an
        // optional semicolon; (?s) lets .* span lines.
        assertTrue(selected, selected.startsWith("declare function local:total(") && selected.matches("(?s).*\\};?"));
    }
}
