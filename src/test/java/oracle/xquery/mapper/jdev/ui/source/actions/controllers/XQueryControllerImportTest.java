/*
 * Checks how a main module gets a library import. setUp writes the main module into a temporary
 * folder and loads it as a node. One test calls the prolog utility directly and compares the whole
 * buffer text. The other runs the controller's command on a worker thread, while the event thread
 * answers the file chooser and the message dialog it opens; that test is skipped when the
 * environment is headless. Both read the result back from the node's text buffer.
 */
package oracle.xquery.mapper.jdev.ui.source.actions.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.NodeFactory;
import oracle.javatools.buffer.TextBuffer;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.util.PrologUtil;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;
import oracle.xquery.mapper.jdev.model.XQueryNodeRecognizer;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Importing a library module into a main module: the import the controller adds for a chosen
 * library, and its refusal of a file that is not one (the chooser and the message need a display).
 */
public class XQueryControllerImportTest {
    /**
     * The main module's text: the refusal test expects it back unchanged, and the import test
     * expects it intact after the inserted import.
     */
    private static final String MAIN = "declare variable $n as xs:integer external;\n\n<r>{ $n }</r>\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AbstractXQueryNode mMain;

    @Before
    public void setUp() throws Exception {
        // The recognizer is initialized before the node lookup, whose result is then cast to
        // AbstractXQueryNode.
        XQueryNodeRecognizer.initialize();
        mMain = (AbstractXQueryNode)NodeFactory.findOrCreate(write("main.xqy", MAIN));
    }

    /**
     * Writes UTF-8 text under the temporary folder and returns the file's URL; mkdirs creates a
     * subdirectory such as lib for a name like "lib/util.xqy".
     */
    private URL write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.toURI().toURL();
    }

    /**
     * The node's whole current text, read from offset 0 to the buffer's length.
     */
    private String mainText() {
        TextBuffer buffer = mMain.acquireTextBuffer();
        return buffer.getString(0, buffer.getLength());
    }

    @Test
    public void importOfALibraryAddsItsNamespaceAndRelativeLocation() throws Exception {
        // The library sits in a lib subdirectory, so the location written into the import is the
        // path relative to the main module's folder.
        URL lib = write("lib/util.xqy", "module namespace u = \"urn:util\";\ndeclare function u:f() { 1 };\n");
        Context context = new Context(mMain);
        IXQueryModel model = mMain.getXQueryModel(context);
        // what the controller does with the chosen library module
        PrologUtil.doImportModule("urn:util", lib, model);
        // a prefix made from the namespace, before the variable that opens the prolog's second zone
        assertEquals("\n\nimport module namespace uti=\"urn:util\" at \"lib/util.xqy\";\n\n" + MAIN, mainText());
    }

    @Test
    public void importRefusesAFileThatIsNotALibraryModule() throws Exception {
        // Without a display the test is skipped rather than failed.
        Assume.assumeFalse("the chooser and the message need a display", GraphicsEnvironment.isHeadless());
        final File other = new File(write("other.xqy", "<a/>\n").getPath());
        final Context context = new Context(mMain);
        final IdeAction action = IdeAction.get(Ide.findOrCreateCmdID("xquery.mapper.import.library"));
        // The command gets its own thread because handleEvent waits on the modal chooser and then
        // the modal message, leaving this thread free to find and answer them.
        Thread command = new Thread() {
            public void run() {
                new XQueryController().handleEvent(action, context);
            }
        };
        command.start();
        // Polls until the chooser is showing. Selecting the non-library file and approving it are
        // done on the event thread, as Swing requires.
        final JFileChooser chooser = find(JFileChooser.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                chooser.setSelectedFile(other);
                chooser.approveSelection();
            }
        });
        // The refusal appears as an option pane, and its message is captured before OK closes it.
        final JOptionPane message = find(JOptionPane.class);
        String shown = String.valueOf(message.getMessage());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                message.setValue(JOptionPane.OK_OPTION);
            }
        });
        // Waits at most ten seconds for the command to end after the dialog is dismissed.
        command.join(10000);
        ResourceBundle bundle = ResourceBundle.getBundle("oracle/xquery/mapper/jdev/ui/source/actions/controllers/Bundle");
        // The expected text is the bundle's is.not.library.module pattern with the chosen file's
        // path filled in; the main text must be untouched.
        assertEquals(MessageFormat.format(bundle.getString("is.not.library.module"), other.getPath()), shown);
        assertEquals(MAIN, mainText());
    }

    /** The component of the class in a window that shows up within ten seconds. */
    private static <T> T find(Class<T> type) throws InterruptedException {
        // The limit is 100 rounds with a 100 ms sleep each, ten seconds in all; each round scans
        // every window and skips those not showing.
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                T found = window.isShowing() ? find(type, window) : null;
                if (found != null) {
                    return found;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /**
     * Depth-first from the container itself, returning the first component of the type in child
     * order, or null if there is none.
     */
    private static <T> T find(Class<T> type, Container container) {
        if (type.isInstance(container)) {
            return type.cast(container);
        }
        for (java.awt.Component child : container.getComponents()) {
            T found = child instanceof Container ? find(type, (Container)child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
