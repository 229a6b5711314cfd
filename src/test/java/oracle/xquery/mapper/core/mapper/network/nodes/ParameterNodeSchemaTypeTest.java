/*
 * Builds the source tree of a function parameter whose type is an element from an imported schema,
 * and checks it against that schema. The test writes a schema and a main module into one temporary
 * folder, parses the module with XQueryModelFactory, finds the parameter's Variable in the compile
 * context of the function body, and asks a ParameterNode for its tree type. The expected children
 * put the attribute ahead of the elements, although the schema declares it after them, and carry
 * occurrence flags from minOccurs and maxOccurs.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.xquery.util.ContextUtil;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.impl.XQueryModelFactory;
import oracle.xquery.mapper.core.source.FileSourceEditModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The source tree of a function parameter typed by an imported schema. */
public class ParameterNodeSchemaTypeTest {
    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards; both files share
     * it, so the relative schema location resolves.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The writer is closed before returning, so the text is on disk before the module is parsed.
     */
    private File write(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        writer.write(text);
        writer.close();
        return file;
    }

    /**
     * Attributes get an "@" prefix; the cast assumes every child is an IXQTreeTypeNode.
     */
    private static List<String> names(List<ITreeTypeNode> nodes) {
        List<String> names = new ArrayList<String>();
        for (ITreeTypeNode node : nodes) {
            names.add((((IXQTreeTypeNode) node).isAttribute() ? "@" : "") + node.getQName().getLocalPart());
        }
        return names;
    }

    @Test
    public void parameterTreeFollowsSchema() throws Exception {
        // elementFormDefault='qualified' puts the child elements in urn:order; id is a required
        // attribute, item repeats without bound and note is optional.
        write("order.xsd", "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:order'"
              + " elementFormDefault='qualified'>\n"
              + "<xs:element name='order'><xs:complexType><xs:sequence>\n"
              + "  <xs:element name='customer' type='xs:string'/>\n"
              + "  <xs:element name='item' maxOccurs='unbounded'><xs:complexType><xs:sequence>\n"
              + "    <xs:element name='sku' type='xs:string'/><xs:element name='qty' type='xs:int'/>\n"
              + "  </xs:sequence></xs:complexType></xs:element>\n"
              + "  <xs:element name='note' type='xs:string' minOccurs='0'/>\n"
              + "</xs:sequence><xs:attribute name='id' type='xs:string' use='required'/></xs:complexType></xs:element>\n"
              + "<xs:element name='invoice' type='xs:string'/></xs:schema>\n");
        // The parameter $in is declared as element(ns:order), which ties its tree to the imported
        // schema.
        File main = write("main.xqy", "xquery version \"1.0\";\n"
                          + "import schema namespace ns = \"urn:order\" at \"order.xsd\";\n"
                          + "declare function local:f($in as element(ns:order)) as element(ns:invoice) {\n"
                          + "  <ns:invoice>{fn:data($in/ns:customer)}</ns:invoice>\n};\n"
                          + "local:f(<ns:order/>)\n");

        IXQueryModel model = XQueryModelFactory.createXQueryModel(new FileSourceEditModel(main), null, null);
        IXQueryFunction function = model.getFunctions().get(0);
        assertEquals("f", function.getFunctionDecl().getName().getLocalPart());
        // The parameter is looked for in the context of the function body's compiled expression.
        Context ctx = function.getFunctionDecl().getDefinition().getExpression().getContext();
        // The parameter name has no namespace, so an unqualified QName finds it.
        assertTrue(ContextUtil.hasVariable(ctx, new QName("in")));

        Variable in = null;
        // Matches on the local name only; if several variables matched, the last one would be
        // kept.
        for (Variable v : ctx.getAllVariables().values()) {
            if (v.getName().getName().equals("in")) {
                in = v;
            }
        }
        assertNotNull(in);
        IXQTreeTypeNode order = new ParameterNode(in, ctx).getTreeType();
        assertEquals(new QName("urn:order", "order"), order.getQName());
        List<ITreeTypeNode> children = order.getChildren();
        assertEquals("[@id, customer, item, note]", names(children).toString());
        // item sits at index 2 because @id takes index 0.
        IXQTreeTypeNode item = (IXQTreeTypeNode) children.get(2);
        // item has maxOccurs unbounded and the default minOccurs, and it reports isPlus; note,
        // with minOccurs 0, reports isQuestion.
        assertTrue(item.isPlus());
        assertTrue(((IXQTreeTypeNode) children.get(3)).isQuestion());
        assertEquals("[sku, qty]", names(item.getChildren()).toString());
    }
}
