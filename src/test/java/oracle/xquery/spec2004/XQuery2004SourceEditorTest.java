/*
 * Opens an older-dialect XQuery file in a code editor and checks its styling and error reporting.
 * The text is written to a temporary file, the source editor add-in is initialized, and the node
 * is created as XQuery2004Node before a CodeEditor opens it on the event thread. The test renders
 * the whole document to read style names, then polls the pane's highlighter until the background
 * compile adds a highlight. It checks the overview status, the highlight's range, the gutter
 * mark's line and message, and the tooltip, then closes the editor.
 */
package oracle.xquery.spec2004;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.Highlighter;

import oracle.ide.Context;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.model.NodeFactory;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.gutter.GutterColumn;
import oracle.javatools.editor.gutter.GutterMark;
import oracle.javatools.editor.language.BaseStyle;
import oracle.javatools.editor.language.StyledFragmentsList;
import oracle.javatools.ui.overview.OverviewStatus;
import oracle.xquery.mapper.jdev.ui.source.editor.BaseXQuerySourceEditorAddin;
import oracle.xquery.spec2004.highlighting.code.XQ2004LanguageSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An XQuery2004Node opened in the source editor: the older dialect's language module styles the
 * text, and the error highlight marks the place its compilation reports.
 */
public class XQuery2004SourceEditorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The stray "]" on the second line is the one error; "x" supplies a string literal to style.
     */
    private static final String TEXT =
        "declare function local:f($a) { $a + 1 };\n" +
        "local:f(1 ] \"x\")\n";

    /**
     * The style of the single character at offset: the first style over the range [offset, offset
     * + 1), or null when none applies.
     */
    private static String styleAt(StyledFragmentsList fragments, int offset) {
        BaseStyle style = fragments.getStyles(offset, offset + 1)[0];
        return style == null ? null : style.getName();
    }

    @Test
    public void editorStylesTheTextAndMarksTheError() throws Exception {
        File file = folder.newFile("legacy.xq");
        Files.write(file.toPath(), TEXT.getBytes(StandardCharsets.UTF_8));
        new BaseXQuerySourceEditorAddin().initialize();
        // The node class is given explicitly instead of being left to the recognizers.
        final XQuery2004Node node = (XQuery2004Node) NodeFactory.findOrCreate(XQuery2004Node.class, file.toURI().toURL());
        final CodeEditor[] editor = new CodeEditor[1];
        // The editor is created and opened on the event thread, as Swing components must be.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                editor[0] = new CodeEditor();
                editor[0].setContext(new Context(node));
                editor[0].open();
            }
        });
        BasicEditorPane pane = editor[0].getFocusedEditorPane();
        BasicDocument doc = (BasicDocument) pane.getDocument();
        assertTrue(doc.getLanguageSupport() instanceof XQ2004LanguageSupport);

        StyledFragmentsList fragments = new StyledFragmentsList();
        doc.getLanguageSupport().getDocumentRenderer().renderRegion(fragments, 0, TEXT.length());
        assertEquals("x-xquery-keyword-style", styleAt(fragments, TEXT.indexOf("function")));
        assertEquals("x-xquery-qname-identifier-style", styleAt(fragments, TEXT.indexOf("local:f")));
        // One past the opening quote, so the offset lies inside the literal.
        assertEquals("x-xquery-literal-style", styleAt(fragments, TEXT.indexOf("\"x\"") + 1));

        // the model compiles in the background; the highlight follows on the event thread
        final BasicEditorPane shown = pane;
        final Highlighter.Highlight[][] highlights = new Highlighter.Highlight[1][];
        // Polls for up to ten seconds, reading the highlights on the event thread each time and
        // sleeping 50 ms between tries.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    highlights[0] = shown.getHighlighter().getHighlights();
                }
            });
            if (highlights[0].length > 0) {
                break;
            }
            Thread.sleep(50);
        }
        assertEquals(OverviewStatus.ERROR, editor[0].getOverview().getStatus().getColor());
        // Exactly one highlight, covering only the bracket: it starts at the bracket's index and
        // ends one character later.
        assertEquals(1, highlights[0].length);
        int bracket = TEXT.indexOf(']');
        assertEquals(bracket, highlights[0][0].getStartOffset());
        assertEquals(bracket + 1, highlights[0][0].getEndOffset());

        List<GutterColumn> columns = editor[0].getGutter().getGutterColumns();
        GutterMark mark = columns.get(columns.size() - 1).getGutterMarks().get(0);
        assertEquals(2, mark.getLine());
        assertEquals(node.getXq2004Model().getXQueryIssues().get(0).getMessage(), mark.getUserData());
        // hovering the pane shows the issue's message
        assertEquals(mark.getUserData(), pane.getToolTipText(new MouseEvent(pane, MouseEvent.MOUSE_MOVED, 0, 0, 0, 0, 0, false)));
        // The editor is closed on the event thread once the checks pass.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                editor[0].close();
            }
        });
    }
}
