/*
 * Drives the graphical XQuery mapper editor end to end on copies of the example module. The
 * example helper copies the example files into a new temporary folder, optionally edits
 * invoice.xqy, and makes a project of that folder the active project. open registers the editor
 * addin if needed, opens the editor on the event thread and polls until the placeholder mapper
 * model is replaced. onEdt runs each Swing query on the event dispatch thread and hands its result
 * back to the test thread. One test covers search, in-scope variables, View Source and saving the
 * view state. The other covers the message shown when the query cannot be mapped.
 */
package oracle.xquery.mapper.jdev.ui.mapper.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractAction;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.Project;
import oracle.javatools.ui.search.SearchField;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.xquery.util.XQTreeTypeNodeVariableBindings;
import oracle.xquery.mapper.core.ui.common.dialogs.FcTextAreaDialog;
import oracle.xquery.mapper.core.ui.common.mapper.model.DummyMapperModel;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperModel;
import oracle.xquery.mapper.core.ui.mapper.actions.NodePopupMenuBuilder;
import oracle.xquery.mapper.core.ui.mapper.actions.ViewSourceAction;
import oracle.xquery.mapper.core.ui.mapper.model.XQueryMapperModel;
import oracle.xquery.mapper.core.ui.mapper.views.SourceMapperTree;
import oracle.xquery.mapper.core.ui.mapper.views.TreeNodeSearchHandler;
import oracle.xquery.mapper.core.ui.mapper.views.XQueryMapperView;
import oracle.xquery.mapper.core.ui.mapper.views.XQuerySearchListener;
import oracle.xquery.mapper.jdev.model.XQueryNodeRecognizer;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Opens a copy of the example main module in the mapper editor as the host does (project of its
 * folder, editor registered by BaseXQMapperEditorAddin), then searches, lists a node's variables,
 * views a node's source, and keeps the view state across closing and opening again. The mapper's Swing trees need a
 * display (run under Xvfb with -Djava.awt.headless=false); headless the tests are skipped.
 */
public class XQueryGraphicalEditorJobsTest {

    @Before
    public void setUp() throws Exception {
        // Without a display the tests are reported as skipped, not failed.
        Assume.assumeFalse("the mapper editor needs a display", GraphicsEnvironment.isHeadless());
        XQueryNodeRecognizer.initialize();
        // The view class is loaded on the test thread, so it leaves out the host's toolbar actions.
        Class.forName(XQueryMapperView.class.getName());
    }

    /**
     * Each call uses its own temporary folder, so the state file written on closing never comes
     * from an earlier run. The replacement is plain text: example("", "") leaves the file
     * unchanged, because replacing the empty string with itself changes nothing.
     */
    private static File example(String from, String to) throws Exception {
        File dir = Files.createTempDirectory("xqmapped").toFile();
        for (String f : new String[] { "invoice.xqy", "prices.xqy", "order.xsd" }) {
            Files.copy(new File("example", f).toPath(), new File(dir, f).toPath());
        }
        File file = new File(dir, "invoice.xqy");
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        Files.write(file.toPath(), text.replace(from, to).getBytes("UTF-8"));
        // The project file is named after the folder and placed inside it, so the state file
        // checked later goes under this folder's .settings directory.
        Ide.getActiveWorkspace().setActiveProject(new Project(new File(dir, dir.getName() + ".jpr").toURI().toURL()));
        return file;
    }

    /**
     * The anonymous Runnable can only capture final variables, so the result goes back through a
     * one-element array. A checked exception from the job is wrapped in IllegalStateException, and
     * invokeAndWait reports it to the caller as an InvocationTargetException.
     */
    @SuppressWarnings("unchecked")
    private static <T> T onEdt(final Callable<T> job) throws Exception {
        final Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result[0] = job.call();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        return (T)result[0];
    }

    /** Opens the file in the mapper editor and waits until the editor has given the view its model. */
    private static XQueryGraphicalEditor open(File file) throws Exception {
        final Node node = NodeFactory.findOrCreate(file.toURI().toURL());
        // The addin is initialized only when none of the node's addins is a
        // BaseXQMapperEditorAddin, so reopening the file in the same run does not register it
        // twice.
        boolean registered = false;
        for (EditorAddin addin : EditorManager.getEditorManager().getEditorAddins(node)) {
            registered |= addin instanceof BaseXQMapperEditorAddin;
        }
        if (!registered) {
            new BaseXQMapperEditorAddin().initialize();
        }
        // Editors are opened on the event thread; the call returns the editor before its mapper
        // model may be ready.
        final XQueryGraphicalEditor editor = onEdt(new Callable<XQueryGraphicalEditor>() {
            public XQueryGraphicalEditor call() {
                return (XQueryGraphicalEditor)EditorManager.getEditorManager()
                    .openEditor(new OpenEditorOptions(Context.newIdeContext(node), XQueryGraphicalEditor.class));
            }
        });
        // A model whose class is exactly FcMapperModel is the placeholder; any subclass, such as
        // XQueryMapperModel or DummyMapperModel, ends the wait. The wait is at most 100 × 100 ms =
        // 10 s, and after that the editor is returned anyway and the callers' assertions decide.
        for (int i = 0; i < 100 && mapperModel(editor).getClass() == FcMapperModel.class; i++) {
            Thread.sleep(100);
        }
        return editor;
    }

    private static FcMapperModel mapperModel(final XQueryGraphicalEditor editor) throws Exception {
        return onEdt(new Callable<FcMapperModel>() {
            public FcMapperModel call() {
                return editor.getMapperView().getMapperModel();
            }
        });
    }

    /**
     * Depth-first search that includes the starting component itself. It returns the first match,
     * or null when nothing matches. Components that are not containers have no children to search.
     */
    private static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        for (Component child : c instanceof Container ? ((Container)c).getComponents() : new Component[0]) {
            T found = find(child, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void searchViewSourceAndViewState() throws Exception {
        File file = example("", "");
        final XQueryGraphicalEditor editor = open(file);
        final XQueryMapperView view = editor.getMapperView();
        assertTrue(mapperModel(editor) instanceof XQueryMapperModel);
        // The view starts on the module's function, shown as its name with its parameter list.
        assertEquals("invoice($in)", view.getSelectedXQFunction().toString());

        // The search field, joined as the view's toolbar joins it (left out under JUnit), selects the
        // first node whose name holds the text.
        TreePath found = onEdt(new Callable<TreePath>() {
            public TreePath call() {
                SearchField field = new SearchField();
                // With auto find on, setting the text runs the search at once, so the selection
                // read in the same event-thread job is already the result.
                field.setAutoFind(true);
                field.addSearchListener(new XQuerySearchListener(new TreeNodeSearchHandler(view), field));
                field.getTextField().setText("quant");
                return view.getSourceTreeView().getTree().getSelectionPath();
            }
        });
        // "quant" matches the quantity node, which is reached through sourceRoot, order and item.
        assertEquals("[sourceRoot, order, item, quantity]", found.toString());
        // The variables in scope on the item node: the for clause's $item, then the parameter.
        SourceMapperTree sourceTree = (SourceMapperTree)view.getSourceTreeView();
        List<String> variables = new ArrayList<String>();
        // The parent path of the found node is the item node, which is where the variables are
        // listed.
        for (XQTreeTypeNodeVariableBindings b : sourceTree.getInScopeVariables(found.getParentPath(), true)) {
            variables.add(sourceTree.getBindingVariableXPathAtPath(b, found.getParentPath()));
        }
        assertEquals("[$item, $in/item]", variables.toString());

        // View Source on the target tree's invoice node shows its constructor's text.
        final TreePath invoice = new TreePath(new Object[] { view.getMapperModel().getTargetRoot(),
                                                             view.getMapperModel().getTargetRoot().getChildAt(0) });
        List<AbstractAction> actions = NodePopupMenuBuilder.getTreeNodeActions(view, invoice, view.getNwNodeForTreePath(invoice, false));
        final AbstractAction viewSource = actions.get(actions.size() - 1);
        assertTrue(viewSource instanceof ViewSourceAction);
        // invokeLater does not wait, so the test thread goes on to poll for the dialog even while
        // showing it keeps the event thread busy.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                viewSource.actionPerformed(null);
            }
        });
        FcTextAreaDialog dialog = null;
        // Polls for up to 50 × 100 ms = 5 s. On each pass the last visible FcTextAreaDialog among
        // all windows is kept.
        for (int i = 0; i < 50 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                dialog = w instanceof FcTextAreaDialog && w.isVisible() ? (FcTextAreaDialog)w : dialog;
            }
        }
        String source = find(dialog, JTextArea.class).getText();
        // The dialog is disposed before the assertion, so a failing check does not leave the
        // window open for the next test.
        dialog.dispose();
        assertTrue(source, source.startsWith("<ns:invoice order=\"{fn:data($in/@id)}\">") && source.endsWith("</ns:invoice>"));

        // Expanded nodes are saved in the project's state file on closing, and restored on opening again.
        onEdt(new Callable<Object>() {
            public Object call() {
                JTree tree = view.getSourceTreeView().getTree();
                // The selection is still the quantity path, so its parent, the item node, is
                // collapsed. Expanding row 0 then expands the root before the editor is closed,
                // and closing writes the state.
                tree.collapsePath(tree.getSelectionPath().getParentPath());
                tree.expandRow(0);
                EditorManager.getEditorManager().closeEditor(editor);
                return null;
            }
        });
        File state = new File(file.getParentFile(), ".settings/oracle.xquery.mapper.jdev.model/invoice.xqy.xml");
        String saved = new String(Files.readAllBytes(state.toPath()), "UTF-8");
        // Only the order node's path is saved as expanded; the item node was collapsed before
        // closing and does not appear.
        assertTrue(saved, saved.contains("name=\"invoice\"") && saved.contains("expanded.paths=\"/sourceRoot[[0]]/order[[0]]\""));

        final XQueryMapperView reopened = open(file).getMapperView();
        String rows = onEdt(new Callable<String>() {
            public String call() {
                JTree tree = reopened.getSourceTreeView().getTree();
                // Joins the row count, whether row 0 is expanded and whether row 3 is expanded,
                // giving for example "4 true false".
                return tree.getRowCount() + " " + tree.isExpanded(0) + " " + tree.isExpanded(3);
            }
        });
        assertEquals("4 true false", rows);
    }

    @Test
    public void unmappableQueryShowsMessage() throws Exception {
        // Removing the closing parenthesis of fn:data($in/@id) breaks the query, so the editor
        // falls back to DummyMapperModel.
        XQueryGraphicalEditor editor = open(example("fn:data($in/@id)", "fn:data($in/@id"));
        assertTrue(mapperModel(editor) instanceof DummyMapperModel);
        // The glass pane message is the two resource strings joined with nothing between them.
        assertEquals(I18NXQueryUtils.getResource("unable.to.display.the.xquery.function") +
                     I18NXQueryUtils.getResource("this.is.likely.caused.by.one.or.more.errors.in.the.xquery"),
                     editor.getMapperView().getMessageGlassPane().getMessage());
    }
}
