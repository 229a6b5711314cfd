/*
 * Opens the function list editor on an XQuery node through EditorManager, as the host does, and
 * reads the listed functions from the text area inside the editor's scroll pane. The list fills in
 * asynchronously, so listed polls the text on the event thread until it matches or ten seconds
 * pass, and the assertion then shows the last text seen. One test copies the example files and
 * checks the module's own functions, the imported library's functions and the update after a
 * buffer edit. The other checks that an import whose file is missing still leaves the module's own
 * functions listed.
 */
package oracle.xquery.mapper.jdev.ui.functionlist;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import oracle.ide.Context;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.TextNode;
import oracle.javatools.buffer.TextBuffer;
import oracle.xquery.mapper.jdev.model.XQueryNodeRecognizer;

import org.junit.Test;

/**
 * The function list editor of the example main module, which imports a library module, opened as
 * the host opens the editor FunctionListEditorAddin registers.
 */
public class FunctionListEditorJobTest {

    /** The editor's text once it equals the expected one, or the last text after ten seconds. */
    private static String listed(final FunctionListEditor editor, String expected) throws Exception {
        // The one-element array lets the runnable on the event thread hand the text back to the
        // polling thread.
        final String[] text = new String[1];
        // Polls every 100 ms; the deadline is computed once, when the loop starts.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Expects the editor's GUI to be a JScrollPane whose view is a JTextArea; any
                    // other layout fails with a ClassCastException.
                    text[0] = ((JTextArea)((JScrollPane)editor.getGUI()).getViewport().getView()).getText();
                }
            });
            if (text[0].equals(expected))
                break;
        }
        return text[0];
    }

    @Test
    public void listsModuleAndImportedFunctions() throws Exception {
        File dir = Files.createTempDirectory("xqfunclist").toFile();
        // The example files are copied from a folder relative to the working directory into a new
        // temporary folder, so that the imports in invoice.xqy find their copies beside it.
        for (String f : new String[] { "invoice.xqy", "prices.xqy", "order.xsd" }) {
            Files.copy(new File("example", f).toPath(), new File(dir, f).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        XQueryNodeRecognizer.initialize();
        final Node node = NodeFactory.findOrCreate(new File(dir, "invoice.xqy").toURI().toURL());
        final FunctionListEditor[] editor = new FunctionListEditor[1];
        // The editor is opened and its GUI built on the event dispatch thread, because this
        // creates Swing components.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                editor[0] = (FunctionListEditor)EditorManager.getEditorManager()
                    .openEditor(new OpenEditorOptions(Context.newIdeContext(node), FunctionListEditor.class));
                editor[0].getGUI();
            }
        });
        // Own functions are listed without the local prefix and before the imported ones, which
        // keep their prefix; each is shown with its parameter names.
        String expected = "invoice($in)\nprices:line-total($price, $quantity)\n";
        assertEquals(expected, listed(editor[0], expected));

        // the list follows an edit of the text
        TextBuffer buffer = ((TextNode)node).acquireTextBuffer();
        String text = buffer.getString(0, buffer.getLength());
        // The buffer's write lock is held around the insert and released in finally.
        buffer.writeLock();
        try {
            // The new function is inserted just before the main body's call, so it becomes the
            // module's second function and is listed after invoice.
            buffer.insert(text.indexOf("local:invoice($order)"), "declare function local:tax($amount) { $amount };\n".toCharArray());
        } finally {
            buffer.writeUnlock();
        }
        expected = "invoice($in)\ntax($amount)\nprices:line-total($price, $quantity)\n";
        assertEquals(expected, listed(editor[0], expected));
    }

    @Test
    public void missingLibraryLeavesOwnFunctions() throws Exception {
        File dir = Files.createTempDirectory("xqfunclist").toFile();
        File main = new File(dir, "main.xqy");
        Files.write(main.toPath(), ("import module namespace prices = \"http://example.com/prices\" at \"missing.xqy\";\n" +
            "declare function local:one($a) { $a };\nlocal:one(1)\n").getBytes("UTF-8"));
        XQueryNodeRecognizer.initialize();
        final Node node = NodeFactory.findOrCreate(main.toURI().toURL());
        final FunctionListEditor[] editor = new FunctionListEditor[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                editor[0] = (FunctionListEditor)EditorManager.getEditorManager()
                    .openEditor(new OpenEditorOptions(Context.newIdeContext(node), FunctionListEditor.class));
            }
        });
        // Without the wait, listed could return as soon as the module's own function shows, before
        // the import refresh has had a chance to change the list.
        Thread.sleep(500); // the list's refresh of the imports
        assertEquals("one($a)\n", listed(editor[0], "one($a)\n"));
    }
}
