/*
 * Drives the add-function flow without showing a dialog. A MainModuleFuncEditorPanel is built on
 * the model of a module file and its name field is edited. Its generation options then go to the
 * model editor's addFunction, together with a parameter taken from a schema. setUp writes a schema
 * and a one-function module into a fresh temporary directory and loads the module through
 * NodeFactory, and tearDown drops that node from the factory cache. The expected source text pins
 * where the schema import and the new function land, and a global undo must restore the file.
 */
package oracle.xquery.mapper.core.ui.mapper.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JTextField;
import javax.xml.namespace.QName;

import oracle.ide.Context;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.model.NodeFactory;
import oracle.xquery.mapper.core.common.namespace.XqNamespaceContext;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.impl.XQueryModelFactory;
import oracle.xquery.mapper.core.ui.XQueryMapperContext;
import oracle.xquery.mapper.core.ui.mapper.dialogs.DialogUtils;
import oracle.xquery.mapper.core.ui.mapper.dialogs.MainModuleFuncEditorPanel;
import oracle.xquery.mapper.core.ui.mapper.dialogs.UserInputValidator;
import oracle.xquery.mapper.jdev.api.SimpleLocationProvider;
import oracle.xquery.mapper.jdev.api.XQueryCallPoint;
import oracle.xquery.mapper.jdev.api.XQueryMapperApi;
import oracle.xquery.mapper.jdev.api.impl.XQueryApiUtils;
import oracle.xquery.mapper.jdev.model.XQueryNodeRecognizer;
import oracle.xquery.mapper.jdev.model.idenode.DefaultXQueryNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Adding a function from the mapper toolbar: the main-module dialog panel names the function and
 * validates it, and what AddFunctionAction does on OK rewrites the module.
 */
public class AddFunctionJobTest {
    /**
     * The module declares local:f, so "f" is already taken when the panel checks for a duplicate
     * name.
     */
    private static final String XQ = "xquery version \"1.0\";\n"
        + "declare function local:f() as xs:string { \"a\" };\nlocal:f()\n";

    private DefaultXQueryNode mNode;
    private IXQueryModel mXqModel;
    private File mXsd;

    @Before
    public void setUp() throws Exception {
        File dir = Files.createTempDirectory("xqadd").toFile();
        mXsd = new File(dir, "o.xsd");
        // The schema declares one global element, order, in namespace urn:o. The module is written
        // beside it, which lets the import written later use the relative location o.xsd.
        Files.write(mXsd.toPath(), ("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:o'>"
                                    + "<xs:element name='order' type='xs:string'/></xs:schema>").getBytes(StandardCharsets.UTF_8));
        File file = new File(dir, "m.xqy");
        Files.write(file.toPath(), XQ.getBytes(StandardCharsets.UTF_8));
        // The recognizer is initialized before the lookup, and the lookup result is cast to
        // DefaultXQueryNode, so it must come back as that node type.
        XQueryNodeRecognizer.initialize();
        mNode = (DefaultXQueryNode) NodeFactory.findOrCreate(file.toURI().toURL());
        mXqModel = mNode.getXQueryModel(new Context(mNode));
    }

    @After
    public void tearDown() {
        NodeFactory.uncache(mNode.getURL(), false);
    }

    /** The dialog panel as AddFunctionAction builds it for a main module. */
    private MainModuleFuncEditorPanel panel(XqNamespaceContext nsCtxt) {
        XQueryMapperContext ctx = new XQueryMapperContext();
        ctx.setIdeContext(new Context(mNode));
        ctx.setXqModel(mXqModel);
        return new MainModuleFuncEditorPanel(ctx, nsCtxt);
    }

    /**
     * Depth-first search through nested containers for the first text field whose current text
     * equals text, returning null if none matches. Callers dereference the result directly, so a
     * missing field ends the test with a NullPointerException.
     */
    private static JTextField fieldWithText(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTextField && text.equals(((JTextField) child).getText()))
                return (JTextField) child;
            if (child instanceof Container) {
                JTextField f = fieldWithText((Container) child, text);
                if (f != null)
                    return f;
            }
        }
        return null;
    }

    /**
     * Only ERROR reasons count, and the title is compared with the bundle text for titleKey, so a
     * warning with the same title does not match.
     */
    private static boolean hasError(List<UserInputValidator.Reason> reasons, String titleKey) {
        for (UserInputValidator.Reason r : reasons) {
            if (r.getSeverity() == UserInputValidator.Severity.ERROR
                && r.getTitle().equals(DialogUtils.sBundle.getString(titleKey)))
                return true;
        }
        return false;
    }

    @Test
    public void addedFunctionImportsItsParameterSchema() throws Exception {
        XqNamespaceContext nsCtxt = new XqNamespaceContext(true);
        // The namespace context is filled from the module, and the same object goes to both the
        // panel and addFunction.
        nsCtxt.populateFromModel(mXqModel);
        MainModuleFuncEditorPanel panel = panel(nsCtxt);
        // The name field is found by the default it starts with, the unique name computed from the
        // model, and is then renamed to toInvoice.
        fieldWithText(panel, DialogUtils.calculateUniqueFuncName(mXqModel)).setText("toInvoice");

        // the parameter as the sequence type dialog gives it for the element chosen in o.xsd
        ISequenceTypeDeclaration order = XQueryModelFactory.createSequenceTypeDeclaration(
            ISequenceTypeDeclaration.Form.SCHEMA_ELEMENT, null, new QName("urn:o", "order", "ns"), null,
            ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE);
        // With this schema location set, the rewrite adds an import schema line for urn:o under
        // prefix ns, at "o.xsd", as the expected text shows.
        order.setTypedObjSchemaLocation(mXsd.toURI().toURL());
        INamedType param = XQueryModelFactory.createNamedType(new QName("order"), order);
        SimpleLocationProvider lp = new SimpleLocationProvider();
        lp.putLocation(param);
        XQueryCallPoint callPoint = new XQueryCallPoint(Collections.singletonList(param), null, lp);

        // what AddFunctionAction does on OK
        Map genOptions = panel.getGenOptions();
        QName funcQName = XQueryApiUtils.getValue(genOptions, XQueryMapperApi.GenOptions.FUNCTION_NAME, QName.class);
        boolean setAsMain = XQueryApiUtils.getValue(genOptions, XQueryMapperApi.GenOptions.SET_AS_MAIN_FUNCTION, Boolean.class);
        List<CodeChange> changes = mXqModel.getEditor().addFunction(funcQName, callPoint.getTarget(), callPoint.getSources(),
                                                                    false, false, setAsMain, nsCtxt);
        assertTrue(mXqModel.getEditor().commitChanges(changes));

        // The import goes after the version declaration. The new function, with a stub body and no
        // declared return type, goes after local:f and before the query body.
        assertEquals("xquery version \"1.0\";\n\n\nimport schema namespace ns=\"urn:o\" at \"o.xsd\";"
                     + "declare function local:f() as xs:string { \"a\" };\n\n"
                     + "declare function local:toInvoice($order as schema-element(ns:order)) {\n    \"temp_stub\"\n};\n"
                     + "local:f()\n", mXqModel.getSource().getText());
        assertEquals("[f(), toInvoice($order)]", mXqModel.getFunctions().toString());
        // A single undo on the global command processor brings back the exact original text, so
        // the committed changes are taken back as one step.
        CommandProcessor.getInstance().undo();
        assertEquals(XQ, mXqModel.getSource().getText());
    }

    @Test
    public void emptyOrDuplicateNameIsRefused() throws Exception {
        MainModuleFuncEditorPanel panel = panel(new XqNamespaceContext(true));
        JTextField name = fieldWithText(panel, DialogUtils.calculateUniqueFuncName(mXqModel));
        // The default name starts out valid. Clearing it gives the not-specified error, and the
        // name of the existing local:f gives the not-unique error.
        assertFalse(hasError(panel.validateContent(), "errTitle_FuncNameNotSpecified"));
        name.setText("");
        assertTrue(hasError(panel.validateContent(), "errTitle_FuncNameNotSpecified"));
        name.setText("f");
        assertTrue(hasError(panel.validateContent(), "errTitle_NotUniqueFunc"));
    }
}
