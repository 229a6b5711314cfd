/*
 * Sets up a src folder in which main.xqy imports xsd/order.xsd and prices.xqy, then checks the two
 * transfer handlers. XQueryDependencyHandler turns the transfer of main.xqy to mds/apps into one
 * transfer per imported file, each kept at the same path relative to the new main.xqy.
 * XQueryReferenceHandler then rewrites the schema import when the schema moves within src to
 * schemas/order.xsd.
 */
package oracle.xquery.mapper.jdev.ui.dependency.mds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import oracle.ide.Context;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.Project;
import oracle.javatools.buffer.TextBuffer;
import oracle.tip.tools.ide.soamds.transfer.api.TransferObject;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;
import oracle.xquery.mapper.jdev.model.XQueryNodeRecognizer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Transferring an XQuery file: the files it imports go along under the same relative paths, and
 * the import of a transferred schema is pointed at its new place.
 */
public class XQueryTransferHandlersTest {
    /**
     * Both locations are relative to src/main.xqy; the schema one reaches into a subfolder, so the
     * relative path has to be kept on transfer.
     */
    private static final String MAIN = "import schema namespace o = \"urn:o\" at \"xsd/order.xsd\";\n" +
        "import module namespace p = \"urn:p\" at \"prices.xqy\";\n\n<r/>\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private URL write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.toURI().toURL();
    }

    @Test
    public void importedFilesGoAlongAndTheImportFollowsTheTransfer() throws Exception {
        XQueryNodeRecognizer.initialize();
        URL xsd = write("src/xsd/order.xsd", "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:o\"/>\n");
        write("src/prices.xqy", "module namespace p = \"urn:p\";\ndeclare function p:f() { 1 };\n");
        AbstractXQueryNode main = (AbstractXQueryNode)NodeFactory.findOrCreate(write("src/main.xqy", MAIN));
        Context context = new Context(main);
        // The project is rooted at src, where all three files live.
        context.setProject(new Project(new File(folder.getRoot(), "src").toURI().toURL()));
        // The target is given as a plain path, but the dependencies' targets come back as file
        // URIs, as the expected string shows.
        String target = new File(folder.getRoot(), "mds/apps").getPath();

        List<String> dependencies = new ArrayList<String>();
        for (TransferObject to : new XQueryDependencyHandler().getDependencies(context, new TransferObject(context, main, null, target + "/main.xqy"))) {
            dependencies.add(new File(to.getNode().getURL().getPath()).getName() + " -> " + to.getTargetUrl());
        }
        // The dependencies follow the order of the imports, schema first; order.xsd keeps its xsd/
        // subfolder under the target.
        assertEquals("[order.xsd -> " + new File(target, "xsd/order.xsd").toURI() + ", prices.xqy -> " +
                     new File(target, "prices.xqy").toURI() + "]", dependencies.toString());

        XQueryReferenceHandler handler = new XQueryReferenceHandler();
        // The schema's new place stays inside src, so the import can be rewritten as the relative
        // path schemas/order.xsd from main.xqy.
        TransferObject schema = new TransferObject(context, NodeFactory.findOrCreate(xsd), null,
                                                   new File(folder.getRoot(), "src/schemas/order.xsd").getPath());
        assertTrue(handler.hasReference(context, main, schema));
        handler.updateReference(context, main, schema);
        TextBuffer buffer = main.acquireTextBuffer();
        // Only the schema's location string changes; the rest of the module's text is left as it
        // was.
        assertEquals(MAIN.replace("xsd/order.xsd", "schemas/order.xsd"), buffer.getString(0, buffer.getLength()));
    }
}
