/*
 * Exercises the edit-signature flow on the mapper of a module's first function. EditFunctionAction
 * is built on a stub mapper view and its panel is created. Rows of the panel's parameter table or
 * its name field are then changed, and actionPerformed applies what the panel holds to the module
 * source. editAction writes the module into a temporary directory, loads it through NodeFactory,
 * and keeps the model, the panel and the last error message in fields that the tests read. The
 * expected texts pin how parameters are renamed, retyped or removed, and how schema imports are
 * kept or extended.
 */
package oracle.xquery.mapper.core.ui.mapper.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.xml.namespace.QName;

import oracle.ide.Context;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.model.NodeFactory;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.impl.XQueryModelFactory;
import oracle.xquery.mapper.core.ui.XQueryMapperContext;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;
import oracle.xquery.mapper.core.ui.common.commands.JDevUndoableCommandProcessor;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperModel;
import oracle.xquery.mapper.core.ui.mapper.dialogs.DialogUtils;
import oracle.xquery.mapper.core.ui.mapper.dialogs.SimpleTableScrollPain;
import oracle.xquery.mapper.core.ui.mapper.model.XQueryMapperModel;
import oracle.xquery.mapper.core.ui.mapper.views.XQueryMapperView;
import oracle.xquery.mapper.jdev.model.XQueryNodeRecognizer;
import oracle.xquery.mapper.jdev.model.idenode.DefaultXQueryNode;

import org.junit.After;
import org.junit.Test;

/**
 * Editing the signature of the mapped function from the mapper toolbar: what the edit dialog's panel
 * holds on OK rewrites the declaration through the view's command processor.
 */
public class EditFunctionSignatureJobTest {
    private static final String XQ = "xquery version \"1.0\";\n"
        + "declare function local:f($in as xs:integer) as xs:string { \"a\" };\nlocal:f(1)\n";

    private DefaultXQueryNode mNode;
    private IXQueryModel mXqModel;
    /**
     * Set by editAction; the lookup helpers below search it.
     */
    private Container mPanel;
    /**
     * Last message passed to setErrorMessage; it stays null while the panel has reported none.
     */
    private String mError;

    @After
    public void tearDown() {
        NodeFactory.uncache(mNode.getURL(), false);
    }

    /**
     * Depth-first search for the first SimpleTableScrollPain in component order. A subtree that
     * holds one is searched a second time to return it, and null comes back when none exists.
     */
    private static SimpleTableScrollPain<?> table(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof SimpleTableScrollPain)
                return (SimpleTableScrollPain<?>) child;
            if (child instanceof Container && table((Container) child) != null)
                return table((Container) child);
        }
        return null;
    }

    /**
     * Same search for a button by its tooltip text. Buttons without a tooltip never match, because
     * equals is called on the wanted text.
     */
    private static AbstractButton button(Container c, String toolTip) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && toolTip.equals(((AbstractButton) child).getToolTipText()))
                return (AbstractButton) child;
            if (child instanceof Container && button((Container) child, toolTip) != null)
                return button((Container) child, toolTip);
        }
        return null;
    }

    /**
     * Finds a text field by its current text, so after a setText the field must be looked up by
     * the new text.
     */
    private static JTextField field(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTextField && text.equals(((JTextField) child).getText()))
                return (JTextField) child;
            if (child instanceof Container && field((Container) child, text) != null)
                return field((Container) child, text);
        }
        return null;
    }

    /** The Edit Signature action on the mapper of the first function of the module xq, with its panel built. */
    private EditFunctionAction editAction(File dir, String xq) throws Exception {
        File file = new File(dir, "m.xqy");
        Files.write(file.toPath(), xq.getBytes(StandardCharsets.UTF_8));
        XQueryNodeRecognizer.initialize();
        mNode = (DefaultXQueryNode) NodeFactory.findOrCreate(file.toURI().toURL());
        final Context ctx = new Context(mNode);
        final IXQueryModel xqModel = mNode.getXQueryModel(ctx);
        mXqModel = xqModel;
        XQueryMapperContext mapperCtx = new XQueryMapperContext();
        mapperCtx.setIdeContext(ctx);
        // The stub view supplies a mapper model on the module's first function and an undoable
        // command processor on the same IDE context as the node.
        XQueryMapperView view = new XQueryMapperView(mapperCtx) {
            XQueryMapperModel mModel = new XQueryMapperModel(xqModel, xqModel.getFunctions().get(0));
            ICommandProcessor mCmds = new JDevUndoableCommandProcessor(ctx);

            public FcMapperModel getMapperModel() {
                return mModel;
            }

            public ICommandProcessor getCommandProcessor() {
                return mCmds;
            }
        };

        EditFunctionAction action = new EditFunctionAction(view) {
            public boolean hasUserInput() {
                return false; // the dialog's OK, its panel built below
            }

            public void setErrorMessage(String message) {
                mError = message; // what the dialog shows, with OK disabled
                super.setErrorMessage(message);
            }
        };
        // The action is initialized before its component is created, and the component is kept in
        // mPanel as a container for the lookup helpers.
        action.initialize();
        mPanel = (Container) action.createComponent();
        return action;
    }

    @Test
    public void renamedAndRetypedParameterRewritesTheDeclaration() throws Exception {
        EditFunctionAction action = editAction(Files.createTempDirectory("xqedit").toFile(), XQ);
        // what the panel's parameter dialog does on OK: the edited row replaces the old one
        ISequenceTypeDeclaration string = XQueryModelFactory.createSequenceTypeDeclaration(
            ISequenceTypeDeclaration.Form.ATOMIC_TYPE, null, new QName("http://www.w3.org/2001/XMLSchema", "string", "xs"),
            null, ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE);
        ((SimpleTableScrollPain) table(mPanel)).getTableModel().modifyRow(XQueryModelFactory.createNamedType(new QName("s"), string), 0);
        // With a null event, actionPerformed applies what the panel holds: row 0 now names $s of
        // type xs:string in place of $in as xs:integer.
        action.actionPerformed(null);

        // Only the parameter clause changes; the return type, the body and the call local:f(1)
        // stay as written.
        assertEquals(XQ.replace("$in as xs:integer", "$s as xs:string"), mXqModel.getSource().getText());
        // Because the view's processor is a JDevUndoableCommandProcessor on the node's context,
        // the rewrite can be taken back through the IDE's global processor.
        CommandProcessor.getInstance().undo();
        assertEquals(XQ, mXqModel.getSource().getText());
    }

    @Test
    public void functionNameThePanelRefusesIsAnError() throws Exception {
        // A second function, local:g, is declared before the query body so that its name is taken.
        editAction(Files.createTempDirectory("xqedit").toFile(),
                   XQ.replace("\nlocal:f(1)", "\ndeclare function local:g($x as xs:integer) as xs:string { \"b\" };\nlocal:f(1)"));
        // The panel's own current name, f, is not counted as a duplicate.
        assertNull(mError); // its own name is not taken
        field(mPanel, "f").setText("g");
        assertEquals(DialogUtils.sBundle.getString("errDescr_NotUniqueFunc"), mError);
        // The field now holds g, so it is found by that text. A name with a space then replaces
        // the duplicate error with the space error.
        field(mPanel, "g").setText("to f");
        assertEquals(DialogUtils.sBundle.getString("errDescr_FuncNameContainsSpace"), mError);
    }

    @Test
    public void renamedSchemaTypedParameterKeepsItsImport() throws Exception {
        File dir = Files.createTempDirectory("xqedit").toFile();
        Files.write(new File(dir, "o.xsd").toPath(), ("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:o' xmlns:ns='urn:o'>"
            + "<xs:complexType name='T'><xs:sequence><xs:element name='id' type='xs:string'/></xs:sequence></xs:complexType>"
            + "<xs:element name='order' type='ns:T'/></xs:schema>").getBytes(StandardCharsets.UTF_8));
        String xq = "xquery version \"1.0\";\nimport schema namespace ns = \"urn:o\" at \"o.xsd\";\n"
            + "declare function local:f($in as element(ns:order, ns:T)) as xs:string { \"a\" };\nlocal:f(1)\n";
        // The parameter's type refers to ns:order and ns:T from o.xsd through the module's
        // existing import.
        EditFunctionAction action = editAction(dir, xq);
        SimpleTableScrollPain table = table(mPanel);
        // Row 0 is read back so that the rename keeps exactly the type the panel loaded.
        INamedType in = (INamedType) table.getTableModel().getRows().get(0);
        table.getTableModel().modifyRow(XQueryModelFactory.createNamedType(new QName("order"), in.getType()), 0);
        action.actionPerformed(null);

        // Only $in becomes $order; the import schema line is kept unchanged.
        assertEquals(xq.replace("$in", "$order"), mXqModel.getSource().getText());
    }

    @Test
    public void removedParameterTakesItsReferencesAlong() throws Exception {
        File dir = Files.createTempDirectory("xqedit").toFile();
        // example/order.xsd is resolved against the working directory, so the run must start from
        // the directory that holds example.
        Files.copy(new File("example/order.xsd").toPath(), new File(dir, "order.xsd").toPath());
        String xq = "xquery version \"1.0\";\nimport schema namespace ns = \"http://example.com/order\" at \"order.xsd\";\n"
            + "declare function local:f($a as xs:string, $o as element(ns:order)) as element(r) { <r>{$a}{$o}</r> };\nlocal:f(\"x\", <r/>)\n";
        EditFunctionAction action = editAction(dir, xq);
        // Row 0, the parameter $a, is selected before the delete button, found by its bundle
        // tooltip, is clicked.
        table(mPanel).getTable().getSelectionModel().setSelectionInterval(0, 0);
        button(mPanel, DialogUtils.sBundle.getString("tt_delete_source")).doClick();
        // The expected text shows the signature without $a, with the {$a} in the body replaced by
        // a single space.
        action.actionPerformed(null);

        // element(ns:order) has no schema location of its own: the import stays as it is
        assertEquals(xq.replace("$a as xs:string, ", "").replace("{$a}", " "), mXqModel.getSource().getText());
    }

    @Test
    public void typeFromAnotherSchemaOfAUriOnlyImportKeepsItsForm() throws Exception {
        File dir = Files.createTempDirectory("xqedit").toFile();
        String xsd = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:o'><xs:element name='%s' type='xs:string'/></xs:schema>";
        Files.write(new File(dir, "o.xsd").toPath(), String.format(xsd, "order").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "p.xsd").toPath(), String.format(xsd, "item").getBytes(StandardCharsets.UTF_8));
        // The module binds ns with declare namespace and imports urn:o by URI only, with no prefix
        // in the import.
        String xq = "xquery version \"1.0\";\ndeclare namespace ns = \"urn:o\";\nimport schema \"urn:o\" at \"o.xsd\";\n"
            + "declare function local:f($in as schema-element(ns:order)) as xs:string { \"a\" };\nlocal:f(1)\n";
        EditFunctionAction action = editAction(dir, xq);
        // The new type is the element item, declared in p.xsd under the same target namespace
        // urn:o as order in o.xsd.
        QName item = new QName("urn:o", "item", "ns");
        ISequenceTypeDeclaration type = XQueryModelFactory.createSequenceTypeDeclaration(
            ISequenceTypeDeclaration.Form.SCHEMA_ELEMENT, item, item, null, ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE);
        type.setTypedObjSchemaLocation(new File(dir, "p.xsd").toURI().toURL());
        ((SimpleTableScrollPain) table(mPanel)).getTableModel().modifyRow(XQueryModelFactory.createNamedType(new QName("in"), type), 0);
        // Applying the edited row adds p.xsd as a second location of the same import, on a
        // continuation line aligned under the first, and switches the parameter to ns:item.
        action.actionPerformed(null);

        // the import gets the new location and stays an import of the namespace URI only
        assertEquals(xq.replace("\"o.xsd\";", "\"o.xsd\", \n                         \"p.xsd\";").replace("ns:order", "ns:item"),
                     mXqModel.getSource().getText());
    }
}
