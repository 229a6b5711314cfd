/*
 * Tests the property inspector that the XQuery mapper shows for its selection, working on a
 * temporary copy of the example modules. open(File) builds the XQuery model of a module and a
 * mapper model on its first function. It also builds a view whose commands go to a
 * JDevUndoableCommandProcessor on the editor's context, and an IDE context whose selection wraps
 * the view's selection manager. Each test finds a network node by its expression text, selects it
 * in the view and asks a fresh inspectable factory for the property model. It then edits through
 * the model's value editor or through the custom GUI component that an extension manifest
 * registers. Results are checked against the model's source, the saved file and the host's undo.
 */
package oracle.xquery.mapper.jdev.ui.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.beans.PropertyEditor;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.ide.extension.ExtensionRegistry;
import javax.swing.JTable;
import javax.swing.tree.TreePath;

import oracle.bali.inspector.PropertyModel;
import oracle.ide.Context;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.inspector.layout.CustomGUIComponent;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.FlworNode;
import oracle.xquery.mapper.core.mapper.network.nodes.IExpressionSnippetProvider;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.ui.XQueryMapperContext;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;
import oracle.xquery.mapper.core.ui.common.commands.JDevUndoableCommandProcessor;
import oracle.xquery.mapper.core.ui.common.mapper.model.SelectableFactory;
import oracle.xquery.mapper.core.ui.mapper.model.XQueryMapperModel;
import oracle.xquery.mapper.core.ui.mapper.model.functionstree.FunctionsContainerModel;
import oracle.xquery.mapper.core.ui.mapper.selection.ISelectable;
import oracle.xquery.mapper.core.ui.mapper.selection.SelectionMetadataFactory;
import oracle.xquery.mapper.core.ui.mapper.views.XQueryMapperView;
import oracle.xquery.mapper.jdev.model.IXQueryModelProvider;
import oracle.xquery.mapper.jdev.model.XQueryNodeRecognizer;
import oracle.xquery.mapper.jdev.ui.mapper.editor.XQueryGraphicalEditor;
import oracle.xquery.mapper.jdev.ui.property.model.FilterPropertyModel;
import oracle.xquery.mapper.jdev.ui.property.model.FunctionChainPropertyModel;
import oracle.xquery.mapper.jdev.ui.property.model.GeneralExpressionPropertyModel;
import oracle.xquery.mapper.jdev.ui.property.ui.FilterEditorComponent;
import oracle.xquery.mapper.jdev.ui.property.ui.GeneralExpressionEditorComponent;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Edits in the inspector of the mapper's selection, in the example main module. The mapper's
 * window needs a display, so its view is made without its components, with the command processor
 * the mapper editor gives it; the inspector is asked as the host asks it, through the factory. One
 * test edits in the custom GUI component that the manifest names for the model and commits with the
 * inspectable's toolbar action; the component needs a display, so it is skipped when headless.
 */
public class XQueryEditorPropertyInspectableTest {
    /**
     * The module now open; text() reads it back from disk, and tests that write a derived module
     * put it next to this one.
     */
    private File m_file;
    private IXQueryModel m_model;
    private XQueryMapperModel m_mapperModel;
    private XQueryMapperView m_view;
    /**
     * The IDE context the inspectable factory reads; its one selected element is the selection
     * manager that wraps the view's, so later selections in the view show through it without
     * rebuilding the context.
     */
    private Context m_context;

    @Before
    public void open() throws Exception {
        // The three example files are copied side by side into a fresh directory, so each test
        // edits and saves its own copy and never the example folder.
        File dir = Files.createTempDirectory("xqpi").toFile();
        for (String f : new String[] { "invoice.xqy", "prices.xqy", "order.xsd" }) {
            Files.copy(new File("example", f).toPath(), new File(dir, f).toPath());
        }
        open(new File(dir, "invoice.xqy"));
    }

    /**
     * Replaces every field, so a test can call it again on another file; the recognizer is
     * initialised before the node is created, and the cast to IXQueryModelProvider depends on the
     * node being recognised as XQuery.
     */
    private void open(File file) throws Exception {
        m_file = file;
        XQueryNodeRecognizer.initialize();
        Node node = NodeFactory.findOrCreate(m_file.toURI().toURL());
        final Context editorContext = Context.newIdeContext(node);
        m_model = ((IXQueryModelProvider)node).getXQueryModel(editorContext);
        // The model is refreshed before its functions are read; get(0) needs the module to declare
        // at least one function, and the mapper then shows that first one.
        m_model.refresh(false, false);
        m_mapperModel = new XQueryMapperModel(m_model, m_model.getFunctions().get(0));
        // The view is made without its window components, which need a display; each
        // getCommandProcessor call returns a processor on the editor context, so inspector edits
        // become host commands that CommandProcessor.getInstance().undo() can revert.
        m_view = new XQueryMapperView(new XQueryMapperContext()) {
            public ICommandProcessor getCommandProcessor() {
                return new JDevUndoableCommandProcessor(editorContext);
            }
        };
        // Wrapping the view's own selection manager is what links setSelection on the view to what
        // the inspector factory later finds in m_context.
        XQueryGraphicalEditorSelectionManager selection =
            new XQueryGraphicalEditorSelectionManager(new XQueryGraphicalEditor(), node, m_view.getSelectionManager());
        m_context = Context.newIdeContext(node);
        m_context.setSelection(new Element[] { selection });
    }

    /**
     * Depth-first, parent before children: returns the first node whose snippet expression equals
     * the string exactly, or null. Enclosed expressions are matched with their braces, for example
     * "{fn:data($in/ns:customer)}".
     */
    private static INwNode find(INwNode node, String expression) {
        if (node instanceof IExpressionSnippetProvider && expression.equals(((IExpressionSnippetProvider)node).getExpression())) {
            return node;
        }
        for (Object child : node.getChildren()) {
            INwNode found = find((INwNode)child, expression);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Selects in the view, then asks a new factory, so each call gets the property model built for
     * the current selection.
     */
    private PropertyModel inspect(ISelectable selected) {
        m_view.getSelectionManager().setSelection(selected, false);
        return new XQueryEditorPropertyInspectableFactory().getInspectable(m_context).getPropertyModel();
    }

    /** The value editor the inspector shows for the model's row. */
    private static PropertyEditor editor(PropertyModel model) {
        // Reads row 0 in the column that the model's column mapping gives for
        // COLUMN_EDITOR_FACTORY_2, which holds the property editor for the selected expression.
        return (PropertyEditor)model.getValueAt(0, Arrays.asList(model.getColumnMapping()).indexOf(PropertyModel.COLUMN_EDITOR_FACTORY_2));
    }

    /** The custom GUI component that the manifest names for the model's class, made as the host makes it. */
    private static CustomGUIComponent component(PropertyModel model) throws Exception {
        // Scans every manifest for custom-gui-component elements in any namespace; the first whose
        // model-class equals the model's runtime class name is instantiated by its no-argument
        // constructor, and null is returned when none matches.
        for (Document manifest : ExtensionRegistry.getExtensionRegistry().getManifests()) {
            NodeList components = manifest.getElementsByTagNameNS("*", "custom-gui-component");
            for (int i = 0; i < components.getLength(); i++) {
                org.w3c.dom.Element e = (org.w3c.dom.Element)components.item(i);
                if (e.getAttribute("model-class").equals(model.getClass().getName())) {
                    return (CustomGUIComponent)Class.forName(e.getAttribute("class")).getDeclaredConstructor().newInstance();
                }
            }
        }
        return null;
    }

    /**
     * Depth-first through nested containers for the first JTable; a JTable found is returned
     * without looking inside it, and null means none.
     */
    private static JTable table(Container container) {
        for (Component c : container.getComponents()) {
            JTable table = c instanceof JTable ? (JTable)c : c instanceof Container ? table((Container)c) : null;
            if (table != null) {
                return table;
            }
        }
        return null;
    }

    /**
     * The file as saved on disk, read as UTF-8, as opposed to the in-memory source that
     * m_model.getSource() gives.
     */
    private String text() throws Exception {
        return new String(Files.readAllBytes(m_file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void expressionEditorComponentEditCommittedRewritesTheSelectedExpression() throws Exception {
        // Skipped rather than failed when headless.
        Assume.assumeFalse("the component's variables tree needs a display", GraphicsEnvironment.isHeadless());
        String before = m_model.getSource().getText();
        AbstractNwNode customer = (AbstractNwNode)find(m_mapperModel.getReturnNode(), "{fn:data($in/ns:customer)}");
        // the component keeps the edited text under the store key of the selection, made from its target tree path
        TreePath path = new TreePath(new Object[] { ((AbstractNwNode)customer.getParent()).getTreeType(), customer.getTreeType() });
        m_view.getSelectionManager().setSelection(SelectableFactory.createReturnTreeNodeSelectable(customer, path, m_mapperModel.getNetworkEditor(), null), false);
        XQueryEditorPropertyInspectable inspectable = (XQueryEditorPropertyInspectable)new XQueryEditorPropertyInspectableFactory().getInspectable(m_context);
        PropertyModel model = inspectable.getPropertyModel();
        GeneralExpressionEditorComponent component = (GeneralExpressionEditorComponent)component(model);
        // onInitialize loads the component from the model; the pane shows the expression without
        // its enclosing braces.
        component.onInitialize(model);
        assertEquals("fn:data($in/ns:customer)", component.getFocusedEditorPane().getText());

        component.getFocusedEditorPane().setText("fn:upper-case(fn:data($in/ns:customer))");
        // Toolbar action 0 commits the pane's text; the event is null because the action is
        // invoked directly.
        inspectable.getToolbarActions()[0].actionPerformed(null);
        // Only the enclosed expression of ns:customer may change; the rest of the module must stay
        // byte for byte the same, in the model and then in the saved file.
        String after = before.replace("<ns:customer>{fn:data($in/ns:customer)}</ns:customer>",
                                      "<ns:customer>{fn:upper-case(fn:data($in/ns:customer))}</ns:customer>");
        assertEquals(after, m_model.getSource().getText());
        m_context.getNode().save();
        assertEquals(after, text());
        // the edit is a command of the host, which undoes it
        assertTrue(CommandProcessor.getInstance().undo());
        assertEquals(before, m_model.getSource().getText());
    }

    @Test
    public void expressionEditInAFlworReturnRewritesItAndTheFlworShowsItsClauses() throws Exception {
        // Derives a module in which ns:total is built by a FLWOR with a for and a let clause,
        // returning an element whose only content is fn:data($cost).
        File flwor = new File(m_file.getParentFile(), "flwor.xqy");
        Files.write(flwor.toPath(), text().replace("<ns:total>{fn:sum(for $item in $in/ns:item return prices:line-total($item/ns:price, $item/ns:quantity))}</ns:total>",
                                                   "{for $item in $in/ns:item let $cost := $item/ns:price return <ns:total>{fn:data($cost)}</ns:total>}")
                    .getBytes(StandardCharsets.UTF_8));
        open(flwor);
        String before = m_model.getSource().getText();
        AbstractNwNode total = (AbstractNwNode)find(m_mapperModel.getReturnNode(), "{fn:data($cost)}");
        // No tree path is given here; the property editor path, unlike the component, is read
        // through the value editor.
        PropertyEditor editor = editor(inspect(SelectableFactory.createReturnTreeNodeSelectable(total, null, m_mapperModel.getNetworkEditor(), null)));
        assertEquals("fn:data($cost)", editor.getAsText());

        // setAsText applies the edit straight away, with no toolbar commit, so the source has
        // changed by the next assertion.
        editor.setAsText("fn:data($cost) * 2");
        assertEquals(before.replace("{fn:data($cost)}", "{fn:data($cost) * 2}"), m_model.getSource().getText());
        assertTrue(CommandProcessor.getInstance().undo());
        assertEquals(before, m_model.getSource().getText());
        // the FLWOR's component lists its for and let clauses
        PropertyModel scope = inspect(SelectableFactory.createFLWRIndicatorSelectable(total.getParent(), m_mapperModel.getNetworkEditor(), null));
        CustomGUIComponent clauses = component(scope);
        clauses.onInitialize(scope);
        JTable table = table((Container)clauses.getGUIPanel().getGUI());
        // Two rows, in source order: the for clause, then the let clause.
        assertEquals(2, table.getRowCount());
        assertEquals("for $item in $in/ns:item", table.getValueAt(0, 0));
        assertEquals("let $cost := $item/ns:price", table.getValueAt(1, 0));
    }

    /** Edits the where (or order by) condition of the FLWOR in the example, which has none yet. */
    private String editCondition(boolean isWhere, String condition) throws Exception {
        // Climbs from the line-total call to the FLWOR that encloses it inside fn:sum; that FLWOR
        // has neither a where nor an order by clause in the example.
        INwNode flwor = find(m_mapperModel.getReturnNode(), "prices:line-total($item/ns:price, $item/ns:quantity)");
        while (!(flwor instanceof FlworNode)) {
            flwor = flwor.getParent();
        }
        // The clause argument is null because the clause does not exist yet; the metadata's last
        // argument picks where (true) or order by (false).
        PropertyModel model = inspect(SelectableFactory.createConditionBulbSelectable((AbstractNwNode)flwor, null, m_mapperModel.getNetworkEditor(),
                                                                                      SelectionMetadataFactory.getWhereOrderByBulbMetadata(null, null, 0, isWhere)));
        assertEquals(FilterPropertyModel.class, model.getClass());
        PropertyEditor editor = editor(model);
        // An absent clause shows as an empty string.
        assertEquals("", editor.getAsText());
        editor.setAsText(condition);
        return m_model.getSource().getText();
    }

    @Test
    public void aSelectionShownAgainAfterAConditionGetsItsOwnModel() throws Exception {
        INwNode flwor = find(m_mapperModel.getReturnNode(), "prices:line-total($item/ns:price, $item/ns:quantity)");
        while (!(flwor instanceof FlworNode)) {
            flwor = flwor.getParent();
        }
        ISelectable customer = SelectableFactory.createReturnTreeNodeSelectable((AbstractNwNode)find(m_mapperModel.getReturnNode(), "{fn:data($in/ns:customer)}"),
                                                                                 null, m_mapperModel.getNetworkEditor(), null);
        ISelectable where = SelectableFactory.createConditionBulbSelectable((AbstractNwNode)flwor, null, m_mapperModel.getNetworkEditor(),
                                                                            SelectionMetadataFactory.getWhereOrderByBulbMetadata(null, null, 0, true));
        // the host asks the same inspectable again as the selection changes
        XQueryEditorPropertyInspectable inspectable = (XQueryEditorPropertyInspectable)new XQueryEditorPropertyInspectableFactory().getInspectable(m_context);
        // The order customer, where, customer checks that the model follows the current selection
        // each time; the third step fails if the filter model were kept from the second.
        for (ISelectable selected : new ISelectable[] { customer, where, customer }) {
            m_view.getSelectionManager().setSelection(selected, false);
            assertEquals(selected == where ? FilterPropertyModel.class : GeneralExpressionPropertyModel.class, inspectable.getPropertyModel().getClass());
        }
    }

    @Test
    public void whereAndOrderByEditsAddTheClauseToTheFlwor() throws Exception {
        String text = editCondition(true, "$item/ns:quantity > 0");
        // The new clause goes on its own line, indented four spaces, between the for clause and
        // return.
        assertTrue(text, text.contains("for $item in $in/ns:item\n    where $item/ns:quantity > 0 return prices:line-total("));
        // Reopens a fresh copy, so the order by clause is added to a FLWOR that has no where
        // clause.
        open();
        text = editCondition(false, "$item/ns:price descending");
        assertTrue(text, text.contains("for $item in $in/ns:item\n    order by $item/ns:price descending return prices:line-total("));
    }

    @Test
    public void functionChainEditRewritesTheChainAndABrokenEditNothing() throws Exception {
        String before = m_model.getSource().getText();
        // The first transformation of the function's hierarchy is the fn:sum chain that builds
        // ns:total.
        FunctionsContainerModel sum = m_mapperModel.getHierarchy().getTransformations().get(0);
        PropertyModel model = inspect(SelectableFactory.createFnsContainerSelectable(sum, m_mapperModel.getNetworkEditor(), null));
        assertEquals(FunctionChainPropertyModel.class, model.getClass());
        PropertyEditor editor = editor(model);
        String chain = "fn:sum(for $item in $in/ns:item return prices:line-total($item/ns:price, $item/ns:quantity))";
        assertEquals(chain, editor.getAsText());

        // An edit that does not parse leaves the source unchanged and throws nothing out of
        // setAsText.
        editor.setAsText("fn:sum(");
        assertEquals(before, m_model.getSource().getText());
        editor.setAsText("fn:round(" + chain + ")");
        assertEquals(before.replace(chain, "fn:round(" + chain + ")"), m_model.getSource().getText());
    }

    @Test
    public void whereConditionsOfTwoFlworsShowInTheComponentEachItsOwn() throws Exception {
        Assume.assumeFalse("the component's variables tree needs a display", GraphicsEnvironment.isHeadless());
        File flwors = new File(m_file.getParentFile(), "flwors.xqy");
        // Derives a module with two FLWORs, each with a where clause: one inside ns:customer, and
        // the existing one inside fn:sum.
        Files.write(flwors.toPath(), text().replace("{fn:data($in/ns:customer)}", "{for $c in $in/ns:customer where fn:exists($c) return fn:data($c)}")
                                           .replace("for $item in $in/ns:item", "for $item in $in/ns:item where $item/ns:quantity > 0")
                    .getBytes(StandardCharsets.UTF_8));
        open(flwors);
        // the component keeps the shown text under the store key of the selection
        String[][] returnsAndConditions = { { "fn:data($c)", "fn:exists($c)" },
                                            { "prices:line-total($item/ns:price, $item/ns:quantity)", "$item/ns:quantity > 0" } };
        // Each FLWOR is found through its return expression and selected with its own existing
        // where clause; the component must show that FLWOR's condition, not the one shown for the
        // previous selection.
        for (String[] returnAndCondition : returnsAndConditions) {
            INwNode flwor = find(m_mapperModel.getReturnNode(), returnAndCondition[0]);
            while (!(flwor instanceof FlworNode)) {
                flwor = flwor.getParent();
            }
            PropertyModel model = inspect(SelectableFactory.createConditionBulbSelectable((AbstractNwNode)flwor, ((FlworNode)flwor).getWhereClause(), m_mapperModel.getNetworkEditor(),
                                                                                          SelectionMetadataFactory.getWhereOrderByBulbMetadata(null, null, 0, true)));
            FilterEditorComponent component = (FilterEditorComponent)component(model);
            component.onInitialize(model);
            assertEquals(returnAndCondition[1], component.getFocusedEditorPane().getText());
        }
    }
}
