/*
 * Generates new XQuery files from call points with XQueryMapperApi.createNewXQuery in a temporary
 * folder, then checks the written text, the module type read back from the file and, for a main
 * module, that it compiles. Before each test, setUp writes order.xsd, which holds two global
 * elements, order and invoice, in one target namespace. The tests locate those elements either
 * through a location provider built on a caller module's prolog or through locations put in by
 * hand. model parses a file into an XQuery model, errors keeps the errors of its last compile, and
 * text reads back the file that a created node's URL points at.
 */
package oracle.xquery.mapper.jdev.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.PlainDocument;
import javax.xml.namespace.QName;

import oracle.ide.model.Node;
import oracle.xquery.mapper.core.common.namespace.NsDescriptor;
import oracle.xquery.mapper.core.common.namespace.XqNamespaceContext;
import oracle.xquery.mapper.core.compiler.CompilerException;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.impl.XQueryModelFactory;
import oracle.xquery.mapper.core.source.DocumentSourceEditModel;
import oracle.xquery.mapper.jdev.api.impl.LocationProviderImpl;
import oracle.xquery.mapper.jdev.api.impl.NewXQueryFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * New modules for call points whose sources and target are schema types: the schema is imported
 * from the location the call point's provider gives, relative to the new file.
 */
public class NewXQueryForCallPointTest {
    /**
     * Target namespace of the schema that setUp writes; every schema-element type in these tests
     * is built in it, so lookups by namespace and local name end at order.xsd.
     */
    private static final String ORDER_NS = "urn:example:order";

    /**
     * TemporaryFolder gives each test a new root and deletes it afterwards, so files written by
     * one test are not seen by the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Root of the temporary folder, set in setUp before any file is written; write and the URLs
     * the tests build resolve against it.
     */
    private File mDir;

    @Before
    public void setUp() throws Exception {
        mDir = folder.getRoot();
        // order (repeated string items) and invoice (one decimal total) are both global elements,
        // so generated signatures can name either with schema-element(...).
        write("order.xsd",
              "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"" + ORDER_NS + "\"" +
              " elementFormDefault=\"qualified\">\n" +
              "  <xs:element name=\"order\"><xs:complexType><xs:sequence>\n" +
              "    <xs:element name=\"item\" type=\"xs:string\" maxOccurs=\"unbounded\"/>\n" +
              "  </xs:sequence></xs:complexType></xs:element>\n" +
              "  <xs:element name=\"invoice\"><xs:complexType><xs:sequence>\n" +
              "    <xs:element name=\"total\" type=\"xs:decimal\"/>\n" +
              "  </xs:sequence></xs:complexType></xs:element>\n" +
              "</xs:schema>\n");
    }

    /**
     * Writes the text as UTF-8 under mDir and returns the file; parent folders are created first,
     * so a name with a subfolder also works.
     */
    private File write(String name, String text) throws Exception {
        File file = new File(mDir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Loads the file's text into a Swing PlainDocument and builds a model over it, passing the
     * file along with the document as the source's location.
     */
    private static IXQueryModel model(File file) throws Exception {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        PlainDocument doc = new PlainDocument();
        doc.insertString(0, text, null);
        return XQueryModelFactory.createXQueryModel(new DocumentSourceEditModel(doc, file), null, null);
    }

    /**
     * Keeps only the compiler exceptions at LEVEL_ERROR or above, so warnings do not fail a test;
     * an empty list means the last compile had no errors.
     */
    private static List<CompilerException> errors(IXQueryModel model) {
        List<CompilerException> errors = new ArrayList<CompilerException>();
        for (CompilerException e : model.getLastCompilerResult().getExceptions()) {
            if (e.getLevel() >= CompilerException.LEVEL_ERROR) {
                errors.add(e);
            }
        }
        return errors;
    }

    /**
     * Reads the file behind the node's URL as UTF-8; the URL must be a file URL, since it goes
     * through File(URI).
     */
    private static String text(Node node) throws Exception {
        return new String(Files.readAllBytes(new File(node.getURL().toURI()).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * The provider learns from the caller's prolog that the namespace is imported at order.xsd,
     * yet the library is written into lib/, so its import must read ../order.xsd, relative to the
     * new file and not to the caller.
     */
    @Test
    public void libraryModuleImportsTheSchemaTheCallersPrologNames() throws Exception {
        // the caller's module imports the schema; its location provider finds the elements there
        IXQueryModel caller = model(write("caller.xqy",
            "import schema namespace o = \"" + ORDER_NS + "\" at \"order.xsd\";\n<a/>\n"));
        // putLocation with a type declaration finds where that element's namespace is imported in
        // the caller, which is why invoice resolves to order.xsd's URL even though the caller
        // never names it.
        LocationProviderImpl lp = new LocationProviderImpl(caller, new XqNamespaceContext(true));
        // The prefix given in the QName, o, is the one that later appears in the generated import
        // and in the function signature.
        ISequenceTypeDeclaration order = XQueryTypeFactory.createSchemaElementType(new QName(ORDER_NS, "order", "o"), null);
        ISequenceTypeDeclaration invoice =
            XQueryTypeFactory.createDocumentNodeOfSchemaElementType(new QName(ORDER_NS, "invoice", "o"), null);
        lp.putLocation(order);
        lp.putLocation(invoice);
        assertEquals(new File(mDir, "order.xsd").toURI().toURL(),
                     lp.getLocation(LocationProvider.ObjectType.SCHEMA_ELEMENT, ORDER_NS, "invoice"));

        List<INamedType> sources = new ArrayList<INamedType>();
        sources.add(XQueryTypeFactory.createNamedType(new QName("in"), order));
        XQueryCallPoint callPoint = new XQueryCallPoint(sources, invoice, lp);
        Map<Object, Object> options = new HashMap<Object, Object>();
        // With LIBRARY_MODULE and TARGET_NAMESPACE set and no FUNCTION_NAME, the module declares
        // bill="urn:billing", and the function takes its name from billing.xqy as
        // bill:funcBilling.
        options.put(XQueryMapperApi.GenOptions.LIBRARY_MODULE, Boolean.TRUE);
        options.put(XQueryMapperApi.GenOptions.TARGET_NAMESPACE, new NsDescriptor("urn:billing", "bill"));

        URL url = new File(mDir, "lib/billing.xqy").toURI().toURL();
        // The lib folder has to exist before createNewXQuery writes the new file into it.
        new File(mDir, "lib").mkdir();
        Node node = XQueryMapperApi.createNewXQuery(null, url, callPoint, options);
        // A document-node(schema-element(o:invoice)) target gets a stub body of document {
        // validate { <o:invoice/> } }, so the stub has the declared return type.
        assertEquals("module namespace bill=\"urn:billing\";\n" +
                     "\n" +
                     "import schema namespace o=\"" + ORDER_NS + "\" at \"../order.xsd\";\n" +
                     "\n" +
                     "declare function bill:funcBilling($in as schema-element(o:order)) " +
                     "as document-node(schema-element(o:invoice)) {\n" +
                     "    document {\n" +
                     "        validate {\n" +
                     "            <o:invoice/>\n" +
                     "        }\n" +
                     "    }\n" +
                     "};\n", text(node));
        // The type is read from the written file, so the module namespace declaration at its start
        // must make it LIBRARY.
        assertEquals(XQueryModule.ModuleType.LIBRARY, XQueryMapperApi.getXQueryModuleType(url));
    }

    /**
     * correctFuncName takes a given name, the file URL, whether the module is a library and the
     * target namespace. Example: Order-Map.xqy with no name gives funcOrder-map, with the first
     * letter upper-cased and the rest lower-cased, as billing.xqy gives funcBilling.
     */
    @Test
    public void functionNameIsPutIntoTheModulesNamespace() throws Exception {
        URL url = new File(mDir, "Order-Map.xqy").toURI().toURL();
        NsDescriptor target = new NsDescriptor("urn:billing", "bill");
        // no name: from the file name, in "local" or in the target namespace
        assertEquals("{http://www.w3.org/2005/xquery-local-functions}funcOrder-map",
                     NewXQueryFactory.correctFuncName(null, url, false, null).toString());
        assertEquals("bill", NewXQueryFactory.correctFuncName(null, url, true, target).getPrefix());
        // a library module's function always goes into its target namespace
        QName other = NewXQueryFactory.correctFuncName(new QName("urn:other", "f", "o"), url, true, target);
        assertEquals("{urn:billing}f", other.toString());
        assertEquals("bill", other.getPrefix());
        // a main module keeps a given namespace; a bare name becomes local
        assertEquals("{urn:other}f", NewXQueryFactory.correctFuncName(new QName("urn:other", "f"), url, false, null).toString());
        assertEquals("local", NewXQueryFactory.correctFuncName(new QName("f"), url, false, null).getPrefix());
    }

    @Test
    public void nodeTargetGetsANodeAsBody() throws Exception {
        // An empty source list and an empty SimpleLocationProvider are enough, since no schema
        // type needs a location.
        XQueryCallPoint callPoint = new XQueryCallPoint(new ArrayList<INamedType>(),
            XQueryTypeFactory.createNodeType(null), new SimpleLocationProvider());
        URL url = new File(mDir, "node.xqy").toURI().toURL();
        String text = text(XQueryMapperApi.createNewXQuery(null, url, callPoint, new HashMap<Object, Object>()));
        // a string literal would not match the declared node() type when the query runs
        assertTrue(text, text.contains(" as node() {\n    <stub/>\n};"));
    }

    /**
     * Two sources, the schema element order and an optional decimal rate, map to the target
     * invoice in a main module. Both elements share one namespace and one schema file, so there is
     * a single import; rate becomes an external variable, and the body calls the function with the
     * source variables in their declared order.
     */
    @Test
    public void mainModuleWithSourceAndTargetOfOneSchemaCompiles() throws Exception {
        SimpleLocationProvider lp = new SimpleLocationProvider();
        URL xsd = new File(mDir, "order.xsd").toURI().toURL();
        // Both elements are put at the same URL, and the generator must merge them into one import
        // for the namespace.
        lp.putLocation(LocationProvider.ObjectType.SCHEMA_ELEMENT, ORDER_NS, "order", xsd);
        lp.putLocation(LocationProvider.ObjectType.SCHEMA_ELEMENT, ORDER_NS, "invoice", xsd);
        List<INamedType> sources = new ArrayList<INamedType>();
        sources.add(XQueryTypeFactory.createNamedType(new QName("order"),
            XQueryTypeFactory.createSchemaElementType(new QName(ORDER_NS, "order", "ns"), null)));
        sources.add(XQueryTypeFactory.createNamedType(new QName("rate"),
            XQueryTypeFactory.createPrimitiveType("decimal", ISequenceTypeDeclaration.Occurrence.ZERO_OR_ONE)));
        XQueryCallPoint callPoint = new XQueryCallPoint(sources,
            XQueryTypeFactory.createSchemaElementType(new QName(ORDER_NS, "invoice", "ns"), null), lp);
        Map<Object, Object> options = new HashMap<Object, Object>();
        options.put(XQueryMapperApi.GenOptions.GEN_XQUERY_VERSION, Boolean.TRUE);
        // The name is in the local-functions namespace with the prefix local, so the main body
        // calls local:bill.
        options.put(XQueryMapperApi.GenOptions.FUNCTION_NAME,
                    new QName("http://www.w3.org/2005/xquery-local-functions", "bill", "local"));

        URL url = new File(mDir, "main.xqy").toURI().toURL();
        Node node = XQueryMapperApi.createNewXQuery(null, url, callPoint, options);
        String text = text(node);
        // one import for both elements of the namespace
        assertEquals(text.indexOf("import schema"), text.lastIndexOf("import schema"));
        assertTrue(text, text.contains("import schema namespace ns=\"" + ORDER_NS + "\" at \"order.xsd\";\n"));
        assertTrue(text, text.contains("declare variable $rate as xs:decimal? external;\n"));
        assertTrue(text, text.endsWith("\nlocal:bill($order, $rate)\n"));
        assertEquals(XQueryModule.ModuleType.MAIN, XQueryMapperApi.getXQueryModuleType(url));

        // The written file is parsed again from disk and compiled; its import at "order.xsd" is
        // relative to main.xqy, which sits in mDir beside the schema.
        IXQueryModel model = model(new File(url.toURI()));
        assertTrue(errors(model).toString(), errors(model).isEmpty());
        // The first function is the generated one, and its two parameters are the two sources,
        // order and rate.
        assertEquals(2, model.getFunctions().get(0).getFunctionDecl().getParameters().size());
    }
}
