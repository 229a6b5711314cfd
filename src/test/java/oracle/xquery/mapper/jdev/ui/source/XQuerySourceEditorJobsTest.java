package oracle.xquery.mapper.jdev.ui.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.SwingUtilities;

import oracle.ide.Context;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.language.BaseStyle;
import oracle.javatools.editor.language.StyledFragmentsList;
import oracle.xquery.mapper.jdev.model.XQueryNodeRecognizer;
import oracle.xquery.mapper.jdev.ui.source.editor.BaseXQuerySourceEditorAddin;
import oracle.xquery.mapper.jdev.ui.source.language.XQueryDocumentRenderer2;

import org.junit.Test;

public class XQuerySourceEditorJobsTest {

    /** Copies the example main module, its library module and schema to a temp folder and opens the main
        module in the code editor as the host does once BaseXQuerySourceEditorAddin is initialized. */
    private static CodeEditor open(String name) throws Exception {
        File dir = Files.createTempDirectory("xqsrc").toFile();
        for (String f : new String[] { "invoice.xqy", "prices.xqy", "order.xsd" }) {
            Files.copy(new File("example", f).toPath(), new File(dir, f).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        XQueryNodeRecognizer.initialize();
        final Node node = NodeFactory.findOrCreate(new File(dir, name).toURI().toURL());
        boolean registered = false;
        for (EditorAddin addin : EditorManager.getEditorManager().getEditorAddins(node)) {
            registered |= addin instanceof BaseXQuerySourceEditorAddin;
        }
        if (!registered) {
            new BaseXQuerySourceEditorAddin().initialize();
        }
        final CodeEditor[] editor = new CodeEditor[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                editor[0] = (CodeEditor)EditorManager.getEditorManager()
                    .openEditor(new OpenEditorOptions(Context.newIdeContext(node), CodeEditor.class));
            }
        });
        return editor[0];
    }

    @Test
    public void highlighting() throws Exception {
        CodeEditor editor = open("invoice.xqy");
        BasicEditorPane pane = editor.getFocusedEditorPane();
        BasicDocument doc = (BasicDocument)pane.getDocument();
        String text = doc.getText(0, doc.getLength());
        XQueryDocumentRenderer2 renderer = (XQueryDocumentRenderer2)doc.getLanguageSupport().getDocumentRenderer();
        StyledFragmentsList list = new StyledFragmentsList();
        renderer.renderRegion(list, 0, doc.getLength());
        BaseStyle[] styles = list.getStyles(0, doc.getLength());
        for (String word : new String[] { "xquery", "\"1.0\"", "declare", "$order", "local:invoice", "fn:data", "ns:invoice", "element", "prices:line-total", "{", "@id" }) {
            int i = text.indexOf(word);
            System.out.println(word + " -> " + (styles[i] == null ? null : styles[i].getName()));
        }
    }

    @Test
    public void errorMarks() throws Exception {
        final CodeEditor editor = open("invoice.xqy");
        final BasicEditorPane pane = editor.getFocusedEditorPane();
        final BasicDocument doc = (BasicDocument)pane.getDocument();
        final String text = doc.getText(0, doc.getLength());
        final int at = text.indexOf("local:invoice($order)");
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {
            try { doc.insertString(at, "1 + ;\n", null); } catch (Exception e) { throw new RuntimeException(e); }
        }});
        Thread.sleep(3000);
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {
            System.out.println("highlights " + java.util.Arrays.toString(pane.getHighlighter().getHighlights()));
            for (javax.swing.text.Highlighter.Highlight h : pane.getHighlighter().getHighlights()) System.out.println(h.getStartOffset()+"-"+h.getEndOffset());
            System.out.println("marks " + editor.getOverview().getMarks() + " " + editor.getOverview().getStatus().getColor());
            System.out.println("markers " + oracle.ide.markers.Markable.Adapter.getAll());
            System.out.println("at " + at);
        }});
    }
}
