/*
 * Runs small main modules end to end the way the run dialog does. panel writes a module into a
 * temporary folder, loads it through NodeFactory and builds a RunXQueryPanel, whose properties
 * list one parameter per external variable after the context item. runnable sends the output to
 * result.xml in the same folder and builds the XQueryProgressRunnable from the panel's connection
 * and statement. The tests check a successful run's output, the reporting of a dynamic error, and
 * cancelling a long run from another thread.
 */
package oracle.xquery.mapper.core.ui.mapper.dialogs.executexquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.xml.xquery.XQException;

import oracle.ide.Context;
import oracle.ide.model.NodeFactory;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;
import oracle.xquery.mapper.jdev.model.XQueryNodeRecognizer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs a main module as the run dialog does: the panel prepares the query on the engine's XQJ
 * connection and lists its external variables, the values are set in the panel's cells and the
 * progress runnable executes the query into the result file.
 */
public class RunXQueryJobTest {
    /**
     * The folder and its files are created for each test and deleted after it, so result.xml never
     * carries over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private RunXQueryPanel panel(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        XQueryNodeRecognizer.initialize();
        AbstractXQueryNode node = (AbstractXQueryNode)NodeFactory.findOrCreate(file.toURI().toURL());
        Context context = new Context(node);
        // The panel is built with null as its first argument and a bare button, with no dialog
        // around it.
        return new RunXQueryPanel(null, node.getXQueryModel(context), context, new JButton());
    }

    private XQueryProgressRunnable runnable(RunXQueryPanel panel, RunXQueryProperties props) throws Exception {
        // Output goes only to a file, result.xml under the temporary folder, so the tests read the
        // result from disk.
        props.setShowResultInJDev(false);
        props.setSaveResultToFile(true);
        props.setTargetPath(new File(folder.getRoot(), "result.xml").toURI().toURL());
        // The runnable takes the panel's connection and prepared statement, so the panel must be
        // built first.
        return new XQueryProgressRunnable(props, panel.getXqCon(), panel.getStmt());
    }

    @Test
    public void twoExternalVariablesGiveTheExpectedXml() throws Exception {
        RunXQueryPanel panel = panel("order.xqy", "declare namespace o = \"urn:o\";\n" +
                                     "declare variable $customer as xs:string external;\n" +
                                     "declare variable $order as element(o:order) external;\n" +
                                     "<bill to=\"{$customer}\">{ sum($order/o:item/@price) }</bill>\n");
        // The order has two items priced 2 and 3, so the sum in the result is 5.
        File order = folder.newFile("order.xml");
        Files.write(order.toPath(), "<o:order xmlns:o=\"urn:o\"><o:item price=\"2\"/><o:item price=\"3\"/></o:order>"
                    .getBytes(StandardCharsets.UTF_8));
        RunXQueryProperties props = panel.getProperties();
        assertEquals(3, props.getParameters().size()); // the context item, then the two variables
        assertEquals("customer", props.getParameters().get(1).getParameter().getVariableName().getLocalPart());
        assertEquals("element(o:order)", props.getParameters().get(2).getParameter().getVariableType().toString());
        // the cell editor's check of a typed string: markup characters are text of the value
        assertTrue(XQueryRunUtils.validateSimpleTypeValue("Ann & Bob <ab>", props.getParameters().get(1).getParameter()));
        // Index 1 is $customer and index 2 is $order, after the context item at index 0.
        props.getParameters().get(1).setStringValue("Ann");
        // a file for an element-typed variable gives its document element
        props.getParameters().get(2).setUrlValue(order.toURI().toURL());
        assertTrue(RunXQueryPanel.validateCell(props.getParameters().get(2)));

        XQueryProgressRunnable run = runnable(panel, props);
        // The run is read back right after start(true) returns, both for the success flag and the
        // result file.
        run.start(true);
        assertTrue(run.isSuccessed());
        // The file text is trimmed before comparing, so a trailing line break does not matter.
        assertEquals("<bill to=\"Ann\">5</bill>",
                     new String(Files.readAllBytes(new File(folder.getRoot(), "result.xml").toPath()), StandardCharsets.UTF_8).trim());
    }

    @Test
    public void dynamicErrorIsReportedWithTheEngineMessage() throws Exception {
        // $n is given the value 0, so 10 idiv $n raises a dynamic error during the run.
        RunXQueryPanel panel = panel("div.xqy", "declare variable $n as xs:integer external;\n<r>{ 10 idiv $n }</r>\n");
        RunXQueryProperties props = panel.getProperties();
        props.getParameters().get(1).setStringValue("0");
        XQueryProgressRunnable run = runnable(panel, props);
        try {
            run.start(true);
            fail("a division by zero must fail");
        } catch (RuntimeException e) {
            // the run delegate shows the message of the cause: the engine's error
            assertTrue(e.getCause() instanceof XQException);
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("division by zero"));
        }
        assertFalse(run.isSuccessed());
        // A failed run leaves no result file.
        assertFalse(new File(folder.getRoot(), "result.xml").exists());
    }

    @Test
    public void cancelEndsTheRun() throws Exception {
        RunXQueryPanel panel = panel("long.xqy", "declare variable $n as xs:integer external;\n" +
                                     "<r>{ count(for $i in 1 to $n, $j in 1 to $n return $i * $j) }</r>\n");
        RunXQueryProperties props = panel.getProperties();
        // With n = 100000 the nested loops produce 100000 × 100000 = 10^10 products, so the run is
        // meant to last well past the 5000 ms bound below.
        props.getParameters().get(1).setStringValue("100000");
        final XQueryProgressRunnable run = runnable(panel, props);
        new Thread() { // the Cancel button of the progress dialog
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                // An interrupted sleep is ignored, and doCancel is then called from this thread
                // while start(true) blocks the test thread.
                run.doCancel();
            }
        }.start();
        long start = System.currentTimeMillis();
        run.start(true);
        // Returning within 5000 ms shows that the cancel ended the run rather than letting the
        // query finish.
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertTrue(run.isCanceled());
        assertFalse(run.isSuccessed());
    }
}
