/*
 * Builds a small project in a temporary folder, with a schema, a library module and a main module
 * that imports both, and drives XQueryReferenceProvider the way the host's dependency support
 * does. setUp registers the XQuery node types, writes the files, opens the main module as a node
 * and makes a project over the folder the active one; context wraps a node with that project and
 * workspace. One test lists the main module's references and finds the users of the schema. The
 * other finds the library's references, moves the file and sets the new declaration id on the
 * reference, which must rewrite the import's location in the main module's buffer.
 */
package oracle.xquery.mapper.jdev.ui.dependency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.dependency.IdDeclaration;
import oracle.ide.dependency.Reference;
import oracle.ide.dependency.Scope;
import oracle.ide.dependency.URLDeclarationProvider;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.Project;
import oracle.javatools.buffer.TextBuffer;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;
import oracle.xquery.mapper.jdev.model.XQueryNodeRecognizer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The references of a main module that imports a schema and a library module, as the host's
 * dependency support asks the providers for them, and the import after the library file moves.
 */
public class XQueryReferenceProviderTest {
    /**
     * The at locations are relative to main.xqy's folder; the test cuts reference offsets out of
     * this string, so it has to be exactly the text written to main.xqy.
     */
    private static final String MAIN = "import schema namespace o = \"urn:o\" at \"order.xsd\";\n" +
        "import module namespace p = \"urn:p\" at \"prices.xqy\";\n\n" +
        "declare variable $order as element(o:order) external;\n\np:total($order)\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Project mProject;
    private AbstractXQueryNode mMain;

    @Before
    public void setUp() throws Exception {
        // Registration has to come before findOrCreate so that main.xqy is opened as an XQuery
        // node.
        XQueryNodeRecognizer.initialize();
        write("order.xsd", "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:o\">" +
              "<xsd:element name=\"order\" type=\"xsd:string\"/></xsd:schema>\n");
        write("prices.xqy", "module namespace p = \"urn:p\";\n" +
              "declare function p:total($o as element()) as xs:decimal { 1 };\n");
        mMain = (AbstractXQueryNode)NodeFactory.findOrCreate(write("main.xqy", MAIN));
        // The project is rooted at the temporary folder and made active, so the scope of the
        // search covers the three files.
        mProject = new Project(folder.getRoot().toURI().toURL());
        Ide.getActiveWorkspace().setActiveProject(mProject);
    }

    private URL write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.toURI().toURL();
    }

    private Context context(AbstractXQueryNode node) {
        Context context = new Context(node);
        context.setProject(mProject);
        context.setWorkspace(Ide.getActiveWorkspace());
        return context;
    }

    /**
     * A declaration of a whole file, with the id that URLDeclarationProvider gives for its URL;
     * show does nothing, because no user interface is involved.
     */
    private static IdDeclaration fileDeclaration(final URL url) {
        return new IdDeclaration(URLDeclarationProvider.getDeclarationId(url)) {
            public URL getURL() {
                return url;
            }

            public void show() {
            }
        };
    }

    /**
     * Reads the node's buffer, not the file on disk, because the rewritten import is not saved.
     */
    private static String text(AbstractXQueryNode node) {
        TextBuffer buffer = node.acquireTextBuffer();
        return buffer.getString(0, buffer.getLength());
    }

    @Test
    public void referencesOfAModuleImportingASchemaAndALibrary() throws Exception {
        XQueryReferenceProvider provider = new XQueryReferenceProvider();
        assertTrue(provider.canGetReferences(context(mMain), mMain));
        List<String> found = new ArrayList<String>();
        for (Reference reference : provider.getReferences(context(mMain), mMain)) {
            XQueryReference ref = (XQueryReference)reference;
            // Each reference lies in the main module, and its offsets cover only the location
            // between the quotes; the first one, for example, cuts out order.xsd.
            assertEquals(mMain.getURL(), ref.getURL());
            found.add(MAIN.substring(ref.getStartOffset(), ref.getEndOffset()) + " -> " +
                      new File(ref.getDeclaration().getURL().getPath()).getName());
        }
        // The references come in the order of the imports in the prolog.
        assertEquals("[order.xsd -> order.xsd, prices.xqy -> prices.xqy]", found.toString());

        // find usages of the schema: the module that imports it
        URL xsd = new File(folder.getRoot(), "order.xsd").toURI().toURL();
        // Finding usages runs with the schema's own node as the context.
        Context xsdContext = new Context(NodeFactory.findOrCreate(xsd));
        xsdContext.setProject(mProject);
        assertTrue(provider.canFindReferences(xsdContext, new Scope(mProject), fileDeclaration(xsd)));
        List<URL> users = new ArrayList<URL>();
        for (Reference reference : provider.findReferences(xsdContext, new Scope(mProject), fileDeclaration(xsd), null)) {
            users.add(reference.getURL());
        }
        assertEquals(1, users.size());
        // The paths are compared as Files, because two URLs for the same file can differ in form.
        assertTrue(users.toString(), new File(users.get(0).getPath()).equals(new File(mMain.getURL().getPath())));
    }

    @Test
    public void importFollowsTheMovedLibraryFile() throws Exception {
        URL lib = new File(folder.getRoot(), "prices.xqy").toURI().toURL();
        Context libContext = new Context(NodeFactory.findOrCreate(lib));
        libContext.setProject(mProject);
        // the host finds the references before the file moves and updates them after
        List<Reference> references = new ArrayList<Reference>(
            new XQueryReferenceProvider().findReferences(libContext, new Scope(mProject), fileDeclaration(lib), null));
        assertEquals(1, references.size());
        // Copying the library to lib/total.xqy and deleting the original stands in for a move into
        // a subfolder.
        URL moved = write("lib/total.xqy", new String(Files.readAllBytes(new File(lib.getPath()).toPath()), StandardCharsets.UTF_8));
        new File(lib.getPath()).delete();
        // The new id makes the reference rewrite its import to lib/total.xqy, the path relative to
        // main.xqy, and setDeclarationId returns true.
        assertTrue(((XQueryReference)references.get(0)).setDeclarationId(URLDeclarationProvider.getDeclarationId(moved)));
        assertEquals(MAIN.replace("\"prices.xqy\"", "\"lib/total.xqy\""), text(mMain));
    }
}
