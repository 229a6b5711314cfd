/*
 * Tests the XQuery source editor on a copy of the example opened in the host's code editor. The
 * features covered are highlighting, error marks, completion, folding, auto-closing, ctrl-click
 * navigation, palette drops, formatting with undo, reparsing on activation and the standalone
 * expression editor. open copies the example once per test instance and starts the example host
 * once per JVM, then opens the editor on the event thread. onEdt runs Swing work with
 * invokeAndWait and rethrows its failure in the test thread. await repeats a condition through
 * onEdt for work the editor does later, such as parsing after an edit.
 */
package oracle.xquery.mapper.jdev.ui.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Highlighter;

import oracle.ide.Context;
import oracle.ide.ceditor.AbstractBrowseClickPlugin;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.markers.Markable;
import oracle.ide.markers.Marker;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.folding.AbstractCodeFoldingPlugin;
import oracle.javatools.editor.folding.CodeFoldingModel;
import oracle.javatools.editor.folding.DefaultFoldingBlock;
import oracle.javatools.editor.insight.ListInsightData;
import oracle.javatools.editor.language.BaseStyle;
import oracle.javatools.editor.language.StyledFragmentsList;
import oracle.javatools.editor.plugins.EditorPlugin;
import oracle.javatools.ui.overview.OverviewStatus;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.impl.XQueryModelChangeAdapter;
import oracle.xquery.mapper.jdev.ui.palette.XQueryPaletteItem;
import oracle.xquery.mapper.jdev.ui.palette.dnd.XQueryPaletteTransferable;
import oracle.xquery.mapper.jdev.ui.source.actions.controllers.XQueryNodeReformatActionDelegate;
import oracle.xquery.mapper.jdev.ui.source.config.impl.DefaultXQueryExpressionConfig;
import oracle.xquery.mapper.jdev.ui.source.generic.XQueryExpressionEditor;
import oracle.xquery.mapper.jdev.ui.source.generic.XQueryExpressionEditorCreator;
import oracle.xquery.mapper.jdev.ui.source.language.XQueryStyles2;
import oracle.xquery.mapper.jdev.ui.source.plugins.PluginsUtil;
import oracle.xquery.mapper.jdev.ui.source.plugins.insight.XQueryCompletionInsight;

import examplehost.ExampleHost;

import org.junit.Assume;
import org.junit.Test;

/**
 * The jobs of the XQuery source editor, on a copy of the example (invoice.xqy importing order.xsd
 * and the library module prices.xqy), opened after the start (the example host's) in the code
 * editor with the plugins that BaseXQuerySourceEditorAddin installs.
 */
public class XQuerySourceEditorJobsTest {

    /**
     * Static, so the host is started once for all tests in the JVM; mDir is an instance field, and
     * JUnit makes a new instance for each test, so each test gets its own copy.
     */
    private static boolean sStarted;
    private File mDir;

    /**
     * Copies on the first call of a test and reuses the directory for later calls, so the files of
     * one test open side by side.
     */
    private CodeEditor open(String name) throws Exception {
        if (mDir == null) {
            mDir = Files.createTempDirectory("xqsrc").toFile();
            for (String f : new String[] { "invoice.xqy", "prices.xqy", "order.xsd" }) {
                Files.copy(new File("example", f).toPath(), new File(mDir, f).toPath());
            }
        }
        if (!sStarted) {
            new ExampleHost().start();
            sStarted = true;
        }
        final Node node = NodeFactory.findOrCreate(new File(mDir, name).toURI().toURL());
        // The editor is opened on the event thread and the call waits for it.
        return onEdt(() -> (CodeEditor)EditorManager.getEditorManager()
            .openEditor(new OpenEditorOptions(Context.newIdeContext(node), CodeEditor.class)));
    }

    /**
     * Must be called off the event thread, since invokeAndWait throws an Error there. The list and
     * array carry the result and failure out of the lambda; an Error, including a failed assertion
     * inside the task, is rethrown as is, any other failure as an Exception.
     */
    private static <T> T onEdt(final Callable<T> task) throws Exception {
        final List<T> result = new ArrayList<T>();
        final Throwable[] failure = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.add(task.call());
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        if (failure[0] instanceof Error) {
            throw (Error)failure[0];
        } else if (failure[0] != null) {
            throw (Exception)failure[0];
        }
        return result.get(0);
    }

    /** Polls on the event thread until the condition holds, for at most ten seconds. */
    private static boolean await(Callable<Boolean> condition) throws Exception {
        // At most 200 tries 50 ms apart; the condition is read on the event thread, and the sleep
        // is taken off it so queued events keep running. A timeout returns false and leaves the
        // assertion to the caller.
        for (int i = 0; i < 200; i++) {
            if (onEdt(condition)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * The first installed plugin of the given type, or null.
     */
    private static <T extends EditorPlugin> T plugin(BasicEditorPane pane, Class<T> type) {
        for (EditorPlugin p : pane.getPlugins()) {
            if (type.isInstance(p)) {
                return type.cast(p);
            }
        }
        return null;
    }

    /**
     * Renders the whole document into a fresh fragment list each call, then takes the style at the
     * offset; an unstyled offset gives null.
     */
    private static String styleAt(BasicDocument doc, int offset) {
        StyledFragmentsList list = new StyledFragmentsList();
        doc.getLanguageSupport().getDocumentRenderer().renderRegion(list, 0, doc.getLength());
        BaseStyle style = list.getStyles(0, doc.getLength())[offset];
        return style == null ? null : style.getName();
    }

    private static void type(BasicEditorPane pane, String chars) throws Exception {
        // processKeyEvent is protected, so it is reached by reflection; feeding KEY_TYPED events
        // runs the pane's typing handlers without focus or a real keyboard.
        Method process = BasicEditorPane.class.getDeclaredMethod("processKeyEvent", KeyEvent.class);
        process.setAccessible(true);
        for (char c : chars.toCharArray()) {
            // KEY_TYPED events need VK_UNDEFINED as key code and carry the character instead.
            process.invoke(pane, new KeyEvent(pane, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
        }
    }

    @Test
    public void highlightingStylesEachKindOfToken() throws Exception {
        final BasicEditorPane pane = open("invoice.xqy").getFocusedEditorPane();
        final BasicDocument doc = (BasicDocument)pane.getDocument();
        onEdt(() -> {
            // The comment is inserted at offset 0 so the first character is commented; all offsets
            // below are taken from the text after this insert.
            doc.insertString(0, "(: invoice :)\n", null);
            String text = pane.getText();
            assertEquals(XQueryStyles2.XQUERY_COMMENT_STYLE, styleAt(doc, 0));
            assertEquals(XQueryStyles2.XQUERY_KEYWORD_STYLE, styleAt(doc, text.indexOf("declare function")));
            assertEquals(XQueryStyles2.XQUERY_LITERAL_STYLE, styleAt(doc, text.indexOf("\"1.0\"")));
            // One past the '$', on the variable's name; likewise one past the '<' in <ns:total>
            // lands on the markup name.
            assertEquals(XQueryStyles2.XQUERY_IDENTIFIER_STYLE, styleAt(doc, text.indexOf("$order") + 1));
            assertEquals(XQueryStyles2.XQUERY_QNAME_FUNCTIONCALL_STYLE, styleAt(doc, text.indexOf("fn:data")));
            assertEquals(XQueryStyles2.XQUERY_QNAME_MARKUP_STYLE, styleAt(doc, text.indexOf("<ns:total>") + 1));
            return null;
        });
    }

    @Test
    public void syntaxErrorIsMarkedAndMendingItClearsTheMarks() throws Exception {
        final CodeEditor editor = open("invoice.xqy");
        final BasicEditorPane pane = editor.getFocusedEditorPane();
        final BasicDocument doc = (BasicDocument)pane.getDocument();
        final Markable markable = Markable.Adapter.adapt(editor.getContext().getNode());
        // Before the last occurrence of local:invoice, the call in the query body.
        final int at = pane.getText().lastIndexOf("local:invoice");
        onEdt(() -> {
            doc.insertString(at, "1 + ;\n", null);
            return null;
        });
        // Marks appear once the module is reparsed, which happens after the insert returns.
        assertTrue(await(() -> !editor.getOverview().getMarks().isEmpty()));
        onEdt(() -> {
            Highlighter.Highlight[] highlights = pane.getHighlighter().getHighlights();
            assertEquals(1, highlights.length);
            assertEquals(at + 4, highlights[0].getStartOffset()); // the ';' after "1 + "
            assertEquals(OverviewStatus.ERROR, editor.getOverview().getStatus().getColor());
            List<Marker> markers = markable.getMarkers();
            assertEquals(1, markers.size());
            // The marker reports one past where the highlight starts.
            assertTrue(markers.get(0).toString(), markers.get(0).toString().startsWith("Error at offset " + (at + 5)));
            return null;
        });
        onEdt(() -> {
            // Six characters is exactly "1 + ;\n", so the original text is restored, and all four
            // signs must clear.
            doc.remove(at, 6);
            return null;
        });
        assertTrue(await(() -> editor.getOverview().getMarks().isEmpty() && pane.getHighlighter().getHighlights().length == 0 &&
            markable.getMarkers().isEmpty() && editor.getOverview().getStatus().getColor() == OverviewStatus.OK));
    }

    @Test
    public void completionOffersBuiltInsAndVariablesInScopeAndInserts() throws Exception {
        final BasicEditorPane pane = open("invoice.xqy").getFocusedEditorPane();
        onEdt(() -> {
            XQueryCompletionInsight insight = plugin(pane, XQueryCompletionInsight.class);
            // Caret just after the '$' of $in, where the variables in scope are offered: exactly
            // in and order.
            pane.setCaretPosition(pane.getText().indexOf("$in/ns:customer") + 1);
            List<String> names = new ArrayList<String>();
            for (Object item : ((ListInsightData)insight.getInsightData(pane)).getMatchingData()) {
                names.add(item.toString());
            }
            assertEquals("[in, order]", names.toString());

            // Caret just after "fn:" in fn:data($in/@id); the list must include built-ins such as
            // fn:concat() and fn:sum().
            int at = pane.getText().indexOf("fn:data($in/@id)") + "fn:".length();
            pane.setCaretPosition(at);
            ListInsightData data = (ListInsightData)insight.getInsightData(pane);
            Object count = null;
            names.clear();
            for (Object item : data.getMatchingData()) {
                names.add(item.toString());
                count = item.toString().equals("fn:count()") ? item : count;
            }
            assertTrue(names.toString(), names.contains("fn:concat()") && names.contains("fn:sum()"));
            data.complete(count);
            // Completing replaces the typed "fn:" prefix starting at at - 3 and leaves "data("
            // after it.
            assertTrue(pane.getText().startsWith("fn:count()data(", at - 3));
            // The caret goes between the new parentheses: at - 3 + 9.
            assertEquals(at + "fn:count(".length() - 3, pane.getCaretPosition());
            return null;
        });
    }

    @Test
    public void completionOfAWordAtTheStartOfTheDocumentOffersItsKeyword() throws Exception {
        final BasicEditorPane pane = open("invoice.xqy").getFocusedEditorPane();
        onEdt(() -> {
            // Caret after "xquer" at the very start of the module, whose first word is xquery.
            pane.setCaretPosition("xquer".length());
            ListInsightData data = (ListInsightData)plugin(pane, XQueryCompletionInsight.class).getInsightData(pane);
            assertEquals("[xquery]", Arrays.toString(data.getMatchingData()));
            return null;
        });
    }

    /**
     * $c is bound from $in, then rebound from itself; the test asserts nothing beyond completion
     * returning within the 60-second timeout.
     */
    @Test(timeout = 60000)
    public void pathCompletionOnAVariableReboundFromItselfReturns() throws Exception {
        final BasicEditorPane pane = open("invoice.xqy").getFocusedEditorPane();
        onEdt(() -> {
            int at = pane.getText().indexOf("fn:data($in/ns:customer)");
            pane.getDocument().insertString(at, "let $c := $in let $c := $c/ns:customer return fn:data($c/ns:customer), ", null);
            // Three past the start of "$c/ns:customer)" puts the caret after "$c/" inside the
            // fn:data call.
            pane.setCaretPosition(pane.getText().indexOf("$c/ns:customer)") + 3);
            plugin(pane, XQueryCompletionInsight.class).getInsightData(pane);
            return null;
        });
    }

    @Test
    public void functionDeclarationFolds() throws Exception {
        final BasicEditorPane pane = open("invoice.xqy").getFocusedEditorPane();
        CodeFoldingModel model = (CodeFoldingModel)pane.getProperty(AbstractCodeFoldingPlugin.FOLDING_MODEL_PROPERTY);
        // The module declares one function, and its declaration is the only top-level fold.
        Iterator blocks = model.getRoot().getChildren();
        DefaultFoldingBlock block = (DefaultFoldingBlock)blocks.next();
        assertFalse(blocks.hasNext());
        String text = pane.getText();
        String folded = text.substring(block.getStartOffset(), block.getEndOffset());
        // The fold runs from the declaration to the closing brace, with or without a trailing
        // semicolon, and collapses to the signature.
        assertTrue(folded, folded.startsWith("declare function local:invoice(") && folded.matches("(?s).*</ns:invoice>\\s*};?"));
        assertEquals("declare function local:invoice($in as element(ns:order)) as element(ns:invoice)",
                     block.getReplacementText());
    }

    @Test
    public void typingStartTagAndBraceInsertsTheirClosers() throws Exception {
        final BasicEditorPane pane = open("invoice.xqy").getFocusedEditorPane();
        onEdt(() -> {
            // Typing happens just before </ns:invoice>, so the expected text is checked from that
            // offset.
            int at = pane.getText().indexOf("</ns:invoice>");
            pane.setCaretPosition(at);
            // The end tag is inserted after the caret, which stays between the two tags at at + 3.
            type(pane, "<a>");
            assertTrue(pane.getText().startsWith("<a></a></ns:invoice>", at));
            assertEquals(at + 3, pane.getCaretPosition());
            // The closing brace goes in the same way, leaving the caret at at + 4 between the
            // braces.
            type(pane, "{");
            assertTrue(pane.getText().startsWith("<a>{}</a></ns:invoice>", at));
            assertEquals(at + 4, pane.getCaretPosition());
            return null;
        });
    }

    @Test
    public void closingAStartTagWithAttributesOnTheNextLineInsertsItsEndTag() throws Exception {
        final BasicEditorPane pane = open("invoice.xqy").getFocusedEditorPane();
        onEdt(() -> {
            int at = pane.getText().indexOf("</ns:invoice>");
            pane.getDocument().insertString(at, "<a\n  b=\"1\"", null);
            // at + 10 is the end of the ten inserted characters, after the attribute value.
            pane.setCaretPosition(at + 10);
            type(pane, ">");
            assertTrue(pane.getText().startsWith("<a\n  b=\"1\"></a></ns:invoice>", at));
            return null;
        });
    }

    @Test
    public void ctrlClickGoesToTheDeclaration() throws Exception {
        final CodeEditor editor = open("invoice.xqy");
        final BasicEditorPane pane = editor.getFocusedEditorPane();
        onEdt(() -> {
            // A size is set so modelToView gives real rectangles.
            pane.setSize(1000, 1000);
            String text = pane.getText();
            MouseListener browse = null;
            // Keeps the last listener whose class is nested in AbstractBrowseClickPlugin.
            for (MouseListener l : pane.getMouseListeners()) {
                browse = l.getClass().getEnclosingClass() == AbstractBrowseClickPlugin.class ? l : browse;
            }
            String[][] cases = {
                // clicked text, file opened, selected text there
                { "local:invoice($order)", "invoice.xqy", "declare function local:invoice(" },
                { "$order)", "invoice.xqy", "$order" },
                { "prices:line-total(", "prices.xqy", "declare function prices:line-total(" },
                { "ns:order)", "order.xsd", "<xsd:element name=\"order\">" },
                { "\"prices.xqy\"", "prices.xqy", null } };
            for (String[] c : cases) {
                // Each click may open and activate another editor, so this one is activated again
                // before the next case.
                EditorManager.getEditorManager().activateEditor(editor);
                // Clicks two characters into the last occurrence of the text, with Ctrl held.
                Rectangle r = pane.modelToView(text.lastIndexOf(c[0]) + 2);
                browse.mouseClicked(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, 0, InputEvent.CTRL_DOWN_MASK,
                                                   r.x + 1, r.y + 1, 1, false, MouseEvent.BUTTON1));
                CodeEditor target = (CodeEditor)EditorManager.getEditorManager().getCurrentEditor();
                assertTrue(target.getContext().getNode().getURL().getPath().endsWith("/" + c[1]));
                String selected = target.getSelectedText();
                // Declarations in invoice.xqy are looked up in the pane's text, others in the
                // copied file on disk.
                String source = c[1].equals("invoice.xqy") ? text
                    : new String(Files.readAllBytes(new File(mDir, c[1]).toPath()), "UTF-8");
                // A null expected text, used for the import location string, means the file opens
                // with no selection; otherwise the selection starts at the first occurrence of the
                // expected text.
                assertTrue(c[0] + " selected " + selected, c[2] == null ? selected == null :
                           selected.startsWith(c[2]) && target.getSelectionStart() == source.indexOf(c[2]));
            }
            return null;
        });
    }

    @Test
    public void droppingAPaletteFunctionInsertsItsCall() throws Exception {
        // Skipped rather than failed when headless.
        Assume.assumeFalse("a drop target needs a display", GraphicsEnvironment.isHeadless());
        final BasicEditorPane pane = open("invoice.xqy").getFocusedEditorPane();
        onEdt(() -> {
            pane.setSize(1000, 1000);
            int at = pane.getText().lastIndexOf("local:invoice");
            Rectangle r = pane.modelToView(at);
            XQueryPaletteItem item = new XQueryPaletteItem("count", "xquery", "count", "fn:count($arg as item()*) as xs:integer",
                                                           null, "function", true);
            final XQueryPaletteTransferable transferable = new XQueryPaletteTransferable(item);
            // The event subclass supplies the palette transferable and its flavors, ignores
            // acceptDrop and fails the test if the drop reports failure. The point lies inside the
            // character at 'at'.
            pane.getDropTarget().drop(new DropTargetDropEvent(pane.getDropTarget().getDropTargetContext(), new Point(r.x + 1, r.y + 2),
                                                              DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
                public DataFlavor[] getCurrentDataFlavors() {
                    return transferable.getTransferDataFlavors();
                }

                public Transferable getTransferable() {
                    return transferable;
                }

                public void acceptDrop(int action) {
                }

                public void dropComplete(boolean success) {
                    assertTrue(success);
                }
            });
            // The call is inserted before local:invoice with fn:error() filling its one argument.
            assertTrue(pane.getText().startsWith("fn:count(fn:error())local:invoice", at));
            return null;
        });
    }

    @Test
    public void formatActionReformatsAndUndoRestores() throws Exception {
        final CodeEditor editor = open("invoice.xqy");
        final BasicEditorPane pane = editor.getFocusedEditorPane();
        onEdt(() -> {
            // A comment is added so the test can check that formatting keeps comments.
            pane.getDocument().insertString(pane.getText().indexOf("declare function"), "(: the invoice :)\n", null);
            String before = pane.getText();
            IdeAction format = IdeAction.find("CodeEditor.Format");
            Context context = editor.getContext();
            // Disabled first, so the assertion proves that updateAction enables it for this
            // context.
            format.setEnabled(false);
            format.updateAction(context);
            assertTrue(format.isEnabled());
            assertTrue(format.performAction(context));
            String formatted = pane.getText();
            assertTrue(formatted, formatted.startsWith("xquery version \"1.0\";\n\nimport schema namespace ns=\"http://example.com/order\""));
            assertTrue(formatted, formatted.contains("\n        <ns:total>{\n            fn:sum(\n                for $item in $in/ns:item\n"));
            assertTrue(formatted, formatted.endsWith("    </ns:invoice>\n};\n\nlocal:invoice($order)"));
            assertTrue(formatted, formatted.contains("(: the invoice :)"));
            // Formatting is one host command, so a single undo restores the text before it.
            assertTrue(CommandProcessor.getInstance().undo());
            assertEquals(before, pane.getText());

            // The reformat delegate must give the same text as the action and be undoable in the
            // same way.
            new XQueryNodeReformatActionDelegate().doAction(context, null, null, format);
            assertEquals(formatted, pane.getText());
            assertTrue(CommandProcessor.getInstance().undo());
            assertEquals(before, pane.getText());
            return null;
        });
    }

    @Test
    public void activatingTheEditorOfAnotherNodeReparsesItsModel() throws Exception {
        final CodeEditor invoice = open("invoice.xqy");
        // Opening prices.xqy activates its editor, so the invoice editor is no longer the active
        // one.
        open("prices.xqy");
        final IXQueryModel model = PluginsUtil.obtainXQueryModel((BasicDocument)invoice.getFocusedEditorPane().getDocument());
        final AtomicInteger updates = new AtomicInteger();
        model.addListener(new XQueryModelChangeAdapter() {
            public void modelUpdate() {
                updates.incrementAndGet();
            }
        });
        // The counter is reset only once the opening parse is over, so only updates caused by the
        // activation are counted.
        assertTrue(await(() -> !model.needsRefresh()));
        updates.set(0);
        onEdt(() -> {
            EditorManager.getEditorManager().activateEditor(invoice);
            return null;
        });
        // Activating the editor marks the model for refresh before returning; the reparse and its
        // update come afterwards.
        assertTrue(model.needsRefresh());
        assertTrue(await(() -> updates.get() > 0 && !model.needsRefresh()));
    }

    @Test
    public void expressionEditorHighlightsAndReportsErrors() throws Exception {
        onEdt(() -> {
            File file = new File(Files.createTempDirectory("xqexpr").toFile(), "expr.xqy");
            // One valid expression and one that breaks off after "fn:concat('a', ".
            for (String expression : new String[] { "fn:concat('a', 'b')", "fn:concat('a', " }) {
                JScrollPane scroll = (JScrollPane)XQueryExpressionEditorCreator.createEditor(
                    new DefaultXQueryExpressionConfig(null, expression, file), false);
                // The expression editor is the first component of the panel in the scroll pane's
                // viewport.
                XQueryExpressionEditor editor =
                    (XQueryExpressionEditor)((JPanel)scroll.getViewport().getView()).getComponent(0);
                // The broken expression is the one ending in a space; it must report errors and
                // show exactly one highlight.
                boolean broken = expression.endsWith(" ");
                assertEquals(broken, editor.hasErrors());
                assertEquals(broken ? 1 : 0, editor.getHighlighter().getHighlights().length);
                BasicDocument doc = (BasicDocument)editor.getDocument();
                // Even the broken text is highlighted: a function call at offset 0 and a literal
                // at the first quote.
                assertEquals(XQueryStyles2.XQUERY_QNAME_FUNCTIONCALL_STYLE, styleAt(doc, 0));
                assertEquals(XQueryStyles2.XQUERY_LITERAL_STYLE, styleAt(doc, expression.indexOf('\'')));
            }
            return null;
        });
    }
}
