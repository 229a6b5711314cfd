/*
 * Tests the XQuery model built by XQueryModelFactory: the prolog elements it lists, its functions
 * and their declarations, the parse tree under a function body or the main expression, the
 * variables a compiled expression sees, and the errors of the last compile. Each test writes its
 * modules into a fresh temporary directory, so a library module or schema imported by relative
 * path sits beside the importing module. Only exceptions at LEVEL_ERROR or above count as errors,
 * so warnings never fail a test.
 */
package oracle.xquery.mapper.core.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.PlainDocument;

import oracle.ide.Context;
import oracle.ide.model.NodeFactory;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.operators.Operator;
import oracle.xquery.mapper.core.compiler.CompilerException;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.prologElements.IFunctionDecl;
import oracle.xquery.mapper.core.model.prologElements.IModuleImport;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;
import oracle.xquery.mapper.core.source.DocumentSourceEditModel;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;
import oracle.xquery.mapper.jdev.model.XQueryNodeRecognizer;

import org.junit.Test;

/**
 * Parses main and library modules through the XQuery model (CompilerSvc and the engine's parser)
 * and checks what the model reports.
 */
public class XQueryModelParseTest {
    /**
     * A library module with a namespace declaration, a variable and a FLWOR function; it is parsed
     * on its own and is also the import target of the main-module test.
     */
    private static final String LIBRARY =
        "module namespace m = \"urn:m\";\n" +
        "declare namespace ns = \"urn:ns\";\n" +
        "declare variable $m:rate as xs:decimal := 1.5;\n" +
        "declare function m:invoice($in as element(), $min as xs:integer) as element(ns:invoice) {\n" +
        "  for $i in $in/item\n" +
        "  let $p := $i/@price\n" +
        "  where $p > $min\n" +
        "  return <ns:invoice total=\"{$p * $m:rate}\">{ $i/name/text() }</ns:invoice>\n" +
        "};\n";

    /**
     * The text is both written to disk and inserted into a PlainDocument; the model is built on
     * the document, with the file passed alongside it.
     */
    private static IXQueryModel model(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        PlainDocument doc = new PlainDocument();
        doc.insertString(0, text, null);
        return XQueryModelFactory.createXQueryModel(new DocumentSourceEditModel(doc, file), null, null);
    }

    /**
     * Kinds come back in the order getPrologElements returns them.
     */
    private static List<IPrologElement.Kind> kinds(IXQueryModel model) {
        List<IPrologElement.Kind> kinds = new ArrayList<IPrologElement.Kind>();
        for (IPrologElement e : model.getPrologElements()) {
            kinds.add(e.getKind());
        }
        return kinds;
    }

    /**
     * Exceptions below LEVEL_ERROR are dropped here.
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

    @Test
    public void libraryModuleGivesItsPrologAndFunction() throws Exception {
        File dir = Files.createTempDirectory("xqlib").toFile();
        IXQueryModel model = model(new File(dir, "lib.xqy"), LIBRARY);

        // Passing the error list as the message shows the errors if this fails.
        assertTrue(errors(model).toString(), errors(model).isEmpty());
        assertEquals("m", model.getTargetNamespace().getNsPrefix());
        assertEquals("urn:m", model.getTargetNamespace().getNsUri());
        // The module namespace declaration is not among these kinds; it is read through
        // getTargetNamespace instead.
        assertEquals("[NAMESPACE_DECL, VARIABLE_DECL, FUNCTION_DECL]", kinds(model).toString());

        List<IXQueryFunction> functions = model.getFunctions();
        assertEquals(1, functions.size());
        IFunctionDecl decl = functions.get(0).getFunctionDecl();
        assertEquals("invoice", decl.getName().getLocalPart());
        assertEquals(2, decl.getParameters().size());
        assertEquals("min", decl.getParameters().get(1).getName().getLocalPart());
        assertNotNull(decl.getType());

        // body: { FLWOR } with for, let, where and a return holding a direct element constructor
        XQueryAST body = decl.getDefinition();
        // The asserted integers are node type codes of the engine's parser, pinned exactly as it
        // gives them.
        assertEquals(293, body.getType());
        XQueryAST flwor = body.getChild(0).getChild(0);
        assertEquals(299, flwor.getType());
        List<Integer> clauses = new ArrayList<Integer>();
        for (XQueryAST clause : flwor.getChildren()) {
            clauses.add(clause.getType());
        }
        // The clauses come in source order, so getChild(3) below is the return clause.
        assertEquals("[300, 311, 372, 344]", clauses.toString());
        XQueryAST element = flwor.getChild(3).getChild(0);
        assertEquals(286, element.getType());
        // getXQuery gives the constructor's source text exactly as written, braces and spacing
        // included.
        assertEquals("<ns:invoice total=\"{$p * $m:rate}\">{ $i/name/text() }</ns:invoice>", element.getXQuery());

        // the compiled return expression sees the parameters and the FLWOR variables
        List<String> names = new ArrayList<String>();
        for (Variable v : element.getExpression().getContext().getAllVariables().values()) {
            names.add(v.getName().getName());
        }
        // containsAll allows other variables in the context; "rate" is the local name of $m:rate.
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("in", "min", "i", "p", "rate")));
    }

    @Test
    public void mainModuleImportsTheLibraryModule() throws Exception {
        File dir = Files.createTempDirectory("xqmain").toFile();
        // Only main.xqy goes through model(); lib.xqy is written next to it so the "at" location
        // finds it.
        Files.write(new File(dir, "lib.xqy").toPath(), LIBRARY.getBytes(StandardCharsets.UTF_8));
        IXQueryModel model = model(new File(dir, "main.xqy"),
            "xquery version \"1.0\";\n" +
            "import module namespace m = \"urn:m\" at \"lib.xqy\";\n" +
            "declare variable $order as element() external;\n" +
            "declare function local:total($e as element()) as xs:string { fn:string($e/@total) };\n" +
            "local:total(m:invoice($order, 3))\n");

        assertTrue(errors(model).toString(), errors(model).isEmpty());
        // The version declaration is not listed here; it is read through getVersionDecl.
        assertEquals("[MODULE_IMPORT, VARIABLE_DECL, FUNCTION_DECL]", kinds(model).toString());
        IModuleImport moduleImport = (IModuleImport) model.getPrologElements().get(0);
        assertEquals("urn:m", moduleImport.getNamespaceURI());
        assertEquals("[lib.xqy]", moduleImport.getLocations().toString());
        assertEquals("total", model.getFunctions().get(0).getFunctionDecl().getName().getLocalPart());
        // A delta of zero demands the exact version.
        assertEquals(1.0f, model.getVersionDecl().getVersion(), 0.0f);

        // the imported module's function is known to the context after compile
        boolean imported = false;
        for (Operator op : model.getContextAfterCompile().getOperatorManager().getAllOperators()) {
            // The |= keeps the flag true once the imported invoice function in urn:m is seen.
            imported |= op.getName().getName().equals("invoice") && op.getName().getURI().equals("urn:m");
        }
        assertTrue(imported);

        XQueryAST root = model.getLastCompilerResult().getRootNode();
        // The same root type is asserted for the broken module in the syntax-error test.
        assertEquals(115, root.getType());
        XQueryAST main = root.getChild(1);
        assertEquals(314, main.getType());
        assertEquals(338, main.getChild(0).getType());
        assertEquals(341, main.getChild(1).getType());
        assertEquals(296, main.getChild(1).getChild(0).getType());
        XQueryAST call = main.getChild(1).getChild(0).getChild(0);
        assertEquals(302, call.getType());
        // The first child of the call node holds the function name as written.
        assertEquals("local:total", call.getChild(0).getText());
    }

    @Test
    public void syntaxErrorGivesPartialTreeAndErrorAtItsLine() throws Exception {
        File dir = Files.createTempDirectory("xqbad").toFile();
        IXQueryModel model = model(new File(dir, "bad.xqy"),
            "declare function local:g($e) {\n" +
            "  $e +\n" +
            "};\n" +
            "local:g(1)\n");

        List<CompilerException> errors = errors(model);
        assertFalse(errors.isEmpty());
        assertEquals(3, errors.get(0).getSourceLocation().line());
        assertEquals(115, model.getLastCompilerResult().getRootNode().getType());
        // Even with the error, the partial tree still yields the function declaration.
        assertEquals("[FUNCTION_DECL]", kinds(model).toString());
    }

    @Test
    public void staticTypeErrorOfACallIsReportedAtItsLine() throws Exception {
        File dir = Files.createTempDirectory("xqtype").toFile();
        // example/order.xsd is read relative to the working directory and copied beside the
        // modules that import it.
        Files.copy(new File("example", "order.xsd").toPath(), new File(dir, "order.xsd").toPath());
        // initialize runs before NodeFactory.findOrCreate, whose result is cast to
        // AbstractXQueryNode below.
        XQueryNodeRecognizer.initialize();
        for (String call : new String[] { "local:f(2)", "local:f(\"x\")" }) {
            // The file names come from the call lengths, 10 and 12, so the two modules never share
            // a file.
            File file = new File(dir, call.length() + ".xqy");
            Files.write(file.toPath(), ("import schema namespace ns = \"http://example.com/order\" at \"order.xsd\";\n" +
                "declare function local:f($a as xs:integer) as xs:integer { $a + 1 };\n" + call + "\n").getBytes(StandardCharsets.UTF_8));
            AbstractXQueryNode node = (AbstractXQueryNode)NodeFactory.findOrCreate(file.toURI().toURL());
            // Here the model comes from the node with a new IDE context rather than straight from
            // the factory.
            List<CompilerException> errors = errors(node.getXQueryModel(Context.newIdeContext(node)));
            if (call.contains("2")) {
                assertTrue(errors.toString(), errors.isEmpty());
            } else {
                assertEquals(errors.toString(), 1, errors.size());
                // Passing the string "x" where xs:integer is declared gives XPTY0004.
                assertTrue(errors.get(0).getMessage(), errors.get(0).getMessage().startsWith("XPTY0004: "));
                assertEquals(3, errors.get(0).getSourceLocation().line());
                // "local:f(" is 8 characters, so the argument starts at column 9.
                assertEquals(9, errors.get(0).getSourceLocation().column()); // the argument
            }
        }
    }
}
