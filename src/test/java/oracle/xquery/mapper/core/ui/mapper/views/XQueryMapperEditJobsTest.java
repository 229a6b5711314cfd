/*
 * Covers editing a mapped function through the mapper's commands and menu actions. Each test
 * writes a schema and a one-function module into a fresh temp folder and opens the module through
 * the IDE node factory. It then builds an XQueryMapperModel as the editor does, runs a link
 * command, menu action, direct edit, reset, rename or schema action, and compares the rewritten
 * function text. mNode, mXqModel and mView are replaced on each open. refresh must run after every
 * edit so that the next step works on a network of the new text. Edits run through the view's
 * JDevUndoableCommandProcessor, while undo is asked of the IDE's CommandProcessor singleton.
 */
package oracle.xquery.mapper.core.ui.mapper.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTextField;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

import oracle.ide.Context;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.model.NodeFactory;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.impl.XQFunctionNetwork;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.FlworNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetExpr;
import oracle.xquery.mapper.core.mapper.network.nodes.IActionsProvider;
import oracle.xquery.mapper.core.mapper.network.nodes.ReferableNode;
import oracle.xquery.mapper.core.mapper.type.util.TypeNodeUtil;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.ui.XQueryMapperContext;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;
import oracle.xquery.mapper.core.ui.common.commands.JDevUndoableCommandProcessor;
import oracle.xquery.mapper.core.ui.common.mapper.actions.DeleteAllLinksAction;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperModel;
import oracle.xquery.mapper.core.ui.mapper.actions.BaseLinkCreationCommand;
import oracle.xquery.mapper.core.ui.mapper.actions.ConvertForLetAction;
import oracle.xquery.mapper.core.ui.mapper.actions.CreateLinkCommand;
import oracle.xquery.mapper.core.ui.mapper.actions.CreateOrUpdateTargetSchemaAction;
import oracle.xquery.mapper.core.ui.mapper.actions.DeleteTransformationFunctionAction;
import oracle.xquery.mapper.core.ui.mapper.actions.MappingMode;
import oracle.xquery.mapper.core.ui.mapper.actions.NodePopupMenuBuilder;
import oracle.xquery.mapper.core.ui.mapper.actions.ParameterRenameAction;
import oracle.xquery.mapper.core.ui.mapper.actions.TreeNodeDirectEditCommand;
import oracle.xquery.mapper.core.ui.mapper.model.XQueryMapperModel;
import oracle.xquery.mapper.core.ui.mapper.refactor.apply.RefactoringStatus;
import oracle.xquery.mapper.jdev.model.XQueryNodeRecognizer;
import oracle.xquery.mapper.jdev.model.idenode.DefaultXQueryNode;

import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Edits of a mapped function through the mapper's commands and actions: each rewrites the function
 * text through the network editor and the view's command processor. The view's Swing trees need a
 * display, so the commands are built from the model's trees as the view builds them from the
 * dragged and dropped rows, and dialogs are passed through the actions' own hooks.
 */
public class XQueryMapperEditJobsTest {
    /**
     * Source order has children customer, repeating item and ref; target invoice has name,
     * optional repeating line and ref. The row indices in the tests follow these sequences: for
     * example, {0, 2} is $in then ref, and target rows 0, 2 are invoice then ref. Both ref
     * elements carry a required id attribute.
     */
    private static final String XSD =
        "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:o' elementFormDefault='qualified'>\n" +
        "<xs:element name='order'><xs:complexType><xs:sequence><xs:element name='customer' type='xs:string'/>" +
        "<xs:element name='item' maxOccurs='unbounded'><xs:complexType><xs:sequence>" +
        "<xs:element name='sku' type='xs:string'/></xs:sequence></xs:complexType></xs:element>" +
        "<xs:element name='ref'><xs:complexType><xs:attribute name='id' type='xs:string' use='required'/></xs:complexType></xs:element>" +
        "</xs:sequence></xs:complexType></xs:element>\n" +
        "<xs:element name='invoice'><xs:complexType><xs:sequence><xs:element name='name' type='xs:string'/>" +
        "<xs:element name='line' minOccurs='0' maxOccurs='unbounded'><xs:complexType><xs:sequence>" +
        "<xs:element name='sku' type='xs:string'/></xs:sequence></xs:complexType></xs:element>" +
        "<xs:element name='ref'><xs:complexType><xs:attribute name='id' type='xs:string' use='required'/></xs:complexType></xs:element>" +
        "</xs:sequence></xs:complexType></xs:element></xs:schema>\n";
    /**
     * HEAD ends with the opening brace, a newline and two spaces. body() strips exactly this
     * prefix, and the reset test drops those two spaces before its template.
     */
    private static final String HEAD =
        "xquery version \"1.0\";\n" +
        "import schema namespace ns = \"urn:o\" at \"o.xsd\";\n" +
        "declare function local:f($in as element(ns:order)) as element(ns:invoice) {\n  ";
    /**
     * The smallest body: an invoice with an empty name. Tests that undo an edit expect this exact
     * text back.
     */
    private static final String BODY = "<ns:invoice><ns:name/></ns:invoice>";
    /**
     * Closes the function and calls it, so the module has a query body after the declaration.
     */
    private static final String TAIL = "\n};\nlocal:f(<ns:order/>)\n";

    /** The mapper view as the graphical editor makes it, showing the model it was given. */
    static class TestView extends XQueryMapperView {
        /**
         * Set by refresh; getMapperModel returns it in place of a model the view would build from
         * its Swing trees.
         */
        XQueryMapperModel mModel;
        private final Context mIdeContext;

        TestView(XQueryMapperContext ctx) {
            super(ctx);
            mIdeContext = ctx.getIdeContext();
        }

        public FcMapperModel getMapperModel() {
            return mModel;
        }

        public IXQueryFunction getSelectedXQFunction() {
            return mModel.getXQueryFunction(); // the function combo shows the model's function
        }

        public ICommandProcessor getCommandProcessor() {
            // Created lazily in the inherited _cmdStack field, so every command of a test goes
            // through one processor bound to the module's IDE context.
            if (_cmdStack == null)
                _cmdStack = new JDevUndoableCommandProcessor(mIdeContext);
            return _cmdStack;
        }
    }

    private DefaultXQueryNode mNode;
    private IXQueryModel mXqModel;
    private TestView mView;

    @Before
    public void setUp() throws Exception {
        open(BODY);
    }

    /** Opens the module whose function has the given body in the mapper. */
    private void open(String body) throws Exception {
        open(HEAD, body);
    }

    private void open(String head, String body) throws Exception {
        // A second open in the same test first uncaches the node of the previous module; each open
        // also uses a new temp folder.
        if (mNode != null)
            tearDown();
        File dir = Files.createTempDirectory("xqmap").toFile();
        // Written next to the module because HEAD imports the schema at the relative location
        // o.xsd.
        Files.write(new File(dir, "o.xsd").toPath(), XSD.getBytes(StandardCharsets.UTF_8));
        File file = new File(dir, "m.xqy");
        Files.write(file.toPath(), (head + body + TAIL).getBytes(StandardCharsets.UTF_8));
        // Initialized before findOrCreate, whose result is cast to DefaultXQueryNode.
        XQueryNodeRecognizer.initialize();
        mNode = (DefaultXQueryNode) NodeFactory.findOrCreate(file.toURI().toURL());
        Context ctx = new Context(mNode);
        mXqModel = mNode.getXQueryModel(ctx);
        XQueryMapperContext mapperCtx = new XQueryMapperContext();
        mapperCtx.setIdeContext(ctx);
        mView = new TestView(mapperCtx);
        // Builds the first mapper model, so tests can use mView right after open.
        refresh();
    }

    @After
    public void tearDown() {
        // Uncaches only the node of the module opened last; earlier ones were uncached by open.
        NodeFactory.uncache(mNode.getURL(), false);
    }

    /**
     * What the editor does on a model update: the view gets a mapper model of the function, and
     * populateView marks the target tree with the declared return type.
     */
    private void refresh() {
        // The module declares one function, so the first is the mapped one.
        IXQueryFunction fn = mXqModel.getFunctions().get(0);
        mView.mModel = new XQueryMapperModel(mXqModel, fn);
        XQFunctionNetwork.setTargetRecursive4Diff(mView.mModel.getRootNode(),
                                                  TypeNodeUtil.getReturnXQTreeTypeForFunction(fn, mXqModel), true);
    }

    private String body() throws Exception {
        String text = mXqModel.getSource().getText();
        // The whole text is the assertion message, so a failure shows what was written. Tests that
        // change HEAD compare the full text instead.
        assertTrue(text, text.startsWith(HEAD) && text.endsWith(TAIL));
        return text.substring(HEAD.length(), text.length() - TAIL.length());
    }

    private static TreePath path(TreeNode root, int... rows) {
        // Follows one child index per row from root: path(targetRoot, 0, 0) gives root, invoice,
        // name.
        TreePath path = new TreePath(root);
        for (int row : rows) {
            root = root.getChildAt(row);
            path = path.pathByAddingChild(root);
        }
        return path;
    }

    private ReferableNode parameter() {
        // Row 0 under the source root is the parameter $in; its container network node is what the
        // link commands and the parameter menu take.
        return (ReferableNode) NodePopupMenuBuilder.getSourceContainerNode(mView.mModel, path(mView.mModel.getSourceRoot(), 0));
    }

    private AbstractNwNode networkNode(INwNode.NodeType type) {
        // Returns the first node of the type in getNodes order, or null when there is none.
        for (Object node : mView.mModel.getNetwork().getNodes()) {
            if (((INwNode) node).getNodeType() == type)
                return (AbstractNwNode) node;
        }
        return null;
    }

    /** Drags the first for/let binding onto the FLWOR marker of the last FLWOR's return body. */
    private void dropFirstBindingOnLastFlworMarker() throws Exception {
        XQueryMapperModel model = mView.mModel;
        // The dragged binding is the first for/let in getNodes order.
        AbstractNwNode item = networkNode(INwNode.NodeType.FOR_LET_EXPR);
        AbstractNwNode line = null;
        // line is overwritten on each FLWOR, so the return body of the last FLWOR in getNodes
        // order is the drop target.
        for (Object n : model.getNetwork().getNodes()) {
            if (((AbstractNwNode) n).getNodeType() == INwNode.NodeType.FLWOR)
                line = ((FlworNode) n).getReturnBodyNode();
        }
        // The source path holds only the binding's tree type, as the row dragged from the
        // network's binding node.
        CreateLinkCommand cmd = new CreateLinkCommand(mView, BaseLinkCreationCommand.LinkLayout.SOURCE_2_FLOW_MARKER,
                                                      new SourceMapperTree(mView), (ReferableNode) item, new TreePath(item.getTreeType()),
                                                      new TargetMapperTree(mView), model.getRootNode(), line.getPath(), false);
        assertTrue(cmd.canExecute());
        mView.getCommandProcessor().execute(cmd);
    }

    /**
     * Drags the node at srcRows of the parameter's tree onto the target node at tgtRows, with the
     * command getCreateLinkCommand builds for a drop on the target tree.
     */
    private void link(MappingMode mode, int[] srcRows, int... tgtRows) throws Exception {
        XQueryMapperModel model = mView.mModel;
        // srcRows[0] picks the parameter under the source root and each later entry descends one
        // child. For example, {0, 1} is $in then item.
        TreeNode param = model.getSourceRoot().getChildAt(srcRows[0]);
        TreePath srcPath = new TreePath(param);
        for (int i = 1; i < srcRows.length; i++)
            srcPath = srcPath.pathByAddingChild(((TreeNode) srcPath.getLastPathComponent()).getChildAt(srcRows[i]));
        CreateLinkCommand cmd = new CreateLinkCommand(mView, BaseLinkCreationCommand.LinkLayout.SOURCE_2_TARGET,
                                                      new SourceMapperTree(mView), parameter(), srcPath,
                                                      new TargetMapperTree(mView), model.getRootNode(),
                                                      path(model.getTargetRoot(), tgtRows), true);
        // The mode has to be set before canExecute; on failure the assertion shows the command's
        // last reason.
        cmd.setMappingMode(mode);
        assertTrue(cmd.getLastCannotExecuteReason(), cmd.canExecute());
        mView.getCommandProcessor().execute(cmd);
        // Rebuilds the model so the next link or action sees the rewritten function.
        refresh();
    }

    @Test
    public void valueLinkMapsTheSourceValueAndUndoRestoresTheText() throws Exception {
        // Source customer onto target name in copy-values mode fills name with fn:data of the
        // path.
        link(MappingMode.COPY_VALUES, new int[] { 0, 0 }, 0, 0);
        assertEquals("<ns:invoice><ns:name>{fn:data($in/ns:customer)}</ns:name></ns:invoice>", body());
        // Undo restores BODY exactly, character for character.
        CommandProcessor.getInstance().undo();
        assertEquals(BODY, body());
    }

    @Test
    public void valueLinkOfAnElementWithAnAttributeWritesTheAttributeOnce() throws Exception {
        // ref onto ref writes the required id attribute as an attribute value template, once, with
        // an empty element body.
        link(MappingMode.COPY_VALUES, new int[] { 0, 2 }, 0, 2);
        assertEquals("<ns:invoice><ns:name/>\n      <ns:ref id=\"{fn:data($in/ns:ref/@id)}\"></ns:ref></ns:invoice>", body());
    }

    @Test
    public void addAsChildLinkAppendsTheSourceElement() throws Exception {
        // Dropped on invoice itself, the customer element is appended after name, with its value
        // mapped inside.
        link(MappingMode.ADD_AS_CHILD, new int[] { 0, 0 }, 0);
        assertEquals("<ns:invoice><ns:name/>\n      <ns:customer>{fn:data($in/ns:customer)}</ns:customer></ns:invoice>",
                     body());
    }

    @Test
    public void addAsChildLinkOntoAnEmptyElementKeepsItsStartTag() throws Exception {
        // The empty name element is split into start and end tags so the new child can go between
        // them.
        link(MappingMode.ADD_AS_CHILD, new int[] { 0, 0 }, 0, 0);
        assertEquals("<ns:invoice><ns:name>\n      \n      <ns:customer>{fn:data($in/ns:customer)}</ns:customer>\n  </ns:name></ns:invoice>",
                     body());
    }

    /** The action of the target node's menu at rows whose name has the given bundle key. */
    private AbstractAction targetAction(String key, int... rows) {
        // Looks up the target row's network node, whose actions make up the node's menu.
        INwNode node = mView.getNwNodeForTreePath(path(mView.mModel.getTargetRoot(), rows), false);
        for (AbstractAction action : ((IActionsProvider) node).getActions(mView.getCommandProcessor())) {
            // as getTreeNodeActions hands the action its editor
            action.putValue(INetworkEditor.class.getName(), mView.mModel.getNetworkEditor());
            // Matched by the localized display name of the bundle key; returns null if no action
            // has it.
            if (I18NXQueryUtils.getResource(key).equals(action.getValue(Action.NAME)))
                return action;
        }
        return null;
    }

    @Test
    public void removeZoneLeavesTheFunctionBodyEnclosed() throws Exception {
        // invoice has no zone yet, so remove is disabled. Marking name and refreshing gives a
        // network with the zone, and removing it gives back BODY exactly.
        assertFalse(targetAction("remove.zone", 0).isEnabled());
        targetAction("mark.zone", 0, 0).actionPerformed(null);
        refresh();
        AbstractAction remove = targetAction("remove.zone", 0, 0);
        assertTrue(remove.isEnabled());
        remove.actionPerformed(null);
        assertEquals(BODY, body());
    }

    /** The convert action of the first for/let binding's menu. */
    private void convertFirstForLet() {
        // Runs every ConvertForLetAction in the binding's container menu.
        for (AbstractAction action : NodePopupMenuBuilder.getContainerNodeActions(mView, mXqModel, networkNode(INwNode.NodeType.FOR_LET_EXPR))) {
            if (action instanceof ConvertForLetAction)
                action.actionPerformed(null);
        }
    }

    @Test
    public void repeatingLinkAddsAForThatConvertsToLet() throws Exception {
        // item and line both repeat, so the value link wraps line in a FLWOR with a for over
        // $in/ns:item. The convert then swaps only the clause keyword and operator.
        link(MappingMode.COPY_VALUES, new int[] { 0, 1 }, 0, 1);
        String loop = "<ns:invoice><ns:name/>\n      {\n          %s\n          return \n          <ns:line>\n"
            + "              <ns:sku>{fn:data($item/ns:sku)}</ns:sku>\n          </ns:line>\n      }</ns:invoice>";
        assertEquals(String.format(loop, "for $item in $in/ns:item"), body());
        convertFirstForLet();
        assertEquals(String.format(loop, "let $item := $in/ns:item"), body());
    }

    @Test
    public void convertingAForWithAPositionToLetDropsThePosition() throws Exception {
        // A let has no position variable, so at $i is removed along with the switch from in to :=.
        open("<ns:invoice><ns:name/>{ for $item at $i in $in/ns:item return <ns:line><ns:sku/></ns:line> }</ns:invoice>");
        convertFirstForLet();
        assertEquals("<ns:invoice><ns:name/>{ let $item := $in/ns:item return <ns:line><ns:sku/></ns:line> }</ns:invoice>", body());
    }

    @Test
    public void convertingAClauseOfTwoBindingsRewritesEachOperator() throws Exception {
        // The placeholders are the clause keyword and the operator of each of the two bindings.
        String flwor = "<ns:invoice><ns:name/>{ %s $item %s $in/ns:item, $sku %s $item/ns:sku return <ns:line>{$sku}</ns:line> }</ns:invoice>";
        open(String.format(flwor, "for", "in", "in"));
        // The first pass turns for into let with := in both bindings; the second turns it back.
        // refresh between passes lets the second see the converted text.
        for (String[] to : new String[][] { { "let", ":=" }, { "for", "in" } }) {
            convertFirstForLet();
            assertEquals(String.format(flwor, to[0], to[1], to[1]), body());
            refresh();
        }
    }

    @Test
    public void dropOnFlworMarkerMovesTheForIntoThatScope() throws Exception {
        // The first FLWOR holds only the dragged for, so the whole FLWOR leaves and the binding
        // joins the second FLWOR after $x.
        open("<ns:invoice><ns:name/>{ for $item in $in/ns:item return () }"
             + "{ for $x in $in/ns:item return <ns:line><ns:sku/></ns:line> }</ns:invoice>");
        dropFirstBindingOnLastFlworMarker();
        assertEquals("<ns:invoice><ns:name/> { for $x in $in/ns:item  \n  for$item in $in/ns:item\n"
                     + "   return <ns:line><ns:sku/></ns:line> }</ns:invoice>", body());
    }

    @Test
    public void dropOnFlworMarkerMovesTheForOutOfAFlworWithOtherClauses() throws Exception {
        // Here the first FLWOR also binds $y, so only the dragged binding leaves it and the rest
        // stays in place.
        open("<ns:invoice><ns:name/>{ for $item in $in/ns:item for $y in $in/ns:item return () }"
             + "{ for $x in $in/ns:item return <ns:line><ns:sku/></ns:line> }</ns:invoice>");
        dropFirstBindingOnLastFlworMarker();
        assertEquals("<ns:invoice><ns:name/>{  for $y in $in/ns:item return () }{ for $x in $in/ns:item  \n  for$item in $in/ns:item\n"
                     + "   return <ns:line><ns:sku/></ns:line> }</ns:invoice>", body());
    }

    @Test
    public void renamingABindingRenamesItsUseInTheNextBindingOfTheClause() throws Exception {
        open("<ns:invoice><ns:name/>{ for $item in $in/ns:item, $sku in $item/ns:sku return <ns:line>{$sku}</ns:line> }</ns:invoice>");
        // The first for/let is $item, whose name is checked before the rename.
        ForLetExpr item = (ForLetExpr) networkNode(INwNode.NodeType.FOR_LET_EXPR);
        assertEquals("item", item.getVariableName().getLocalPart());
        // The rename's changes are committed through the module editor. The use of $item in the
        // $sku binding changes too, while $sku itself is left alone.
        mXqModel.getEditor().commitChanges(item.getEditor().renameVariable(new QName("it")));
        assertEquals("<ns:invoice><ns:name/>{ for $it in $in/ns:item, $sku in $it/ns:sku return <ns:line>{$sku}</ns:line> }</ns:invoice>",
                     body());
    }

    @Test
    public void directEditRenamesTheTargetElement() throws Exception {
        // what MapperTreeCellEditor does when the edited label of the target node "name" is committed
        TreeNodeDirectEditCommand cmd = new TreeNodeDirectEditCommand(mView.mModel.getNetworkEditor(), "ns:title");
        // Target rows 0, 0 are invoice then name.
        cmd.setNode(mView.getNwNodeForTreePath(path(mView.mModel.getTargetRoot(), 0, 0), false));
        assertTrue(cmd.canExecute());
        mView.getCommandProcessor().execute(cmd);
        assertEquals("<ns:invoice><ns:title/></ns:invoice>", body());
        // Undo brings back name in place of title.
        CommandProcessor.getInstance().undo();
        assertEquals(BODY, body());
    }

    @Test
    public void deleteAllLinksClearsTheMappedValues() throws Exception {
        link(MappingMode.COPY_VALUES, new int[] { 0, 0 }, 0, 0);
        Action action = mView.getDeleteAllLinksAction();
        // The action is enabled because the preceding link created a mapping.
        assertTrue(action.isEnabled());
        // What the action does once its confirmation is answered with Yes.
        Method deleteLinks = DeleteAllLinksAction.class.getDeclaredMethod("deleteLinks", Collection.class);
        deleteLinks.setAccessible(true);
        deleteLinks.invoke(action, ((DeleteAllLinksAction) action).getDefaultLinksToRemove());
        // Removing the value link leaves name holding a space instead of turning back into an
        // empty element.
        assertEquals("<ns:invoice><ns:name> </ns:name></ns:invoice>", body());
    }

    @Test
    public void deleteTransformationFunctionCallDropsTheCall() throws Exception {
        link(MappingMode.COPY_VALUES, new int[] { 0, 0 }, 0, 0);
        // Deleting the fn:data call node removes the mapped value, with the same text result as
        // deleting all links.
        new DeleteTransformationFunctionAction(mView.mModel.getNetworkEditor(), networkNode(INwNode.NodeType.FUNCTION_CALL),
                                               mView.getCommandProcessor()).actionPerformed(null);
        assertEquals("<ns:invoice><ns:name> </ns:name></ns:invoice>", body());
    }

    @Test
    public void resetFunctionBodyWritesTheTemplateOfTheReturnType() throws Exception {
        link(MappingMode.COPY_VALUES, new int[] { 0, 0 }, 0, 0);
        Action reset = mView.getResetFunctionBodyAction();
        // What the action does once its confirmation is answered with Yes.
        Method resetFuncBody = reset.getClass().getDeclaredMethod("resetFuncBody");
        resetFuncBody.setAccessible(true);
        resetFuncBody.invoke(reset);
        // The body is written on its own line with four spaces of indent, so HEAD minus its two
        // trailing spaces is used and the full text is compared.
        assertEquals(HEAD.substring(0, HEAD.length() - 2) + "    <ns:invoice/>" + TAIL, mXqModel.getSource().getText());
        CommandProcessor.getInstance().undo();
        // Undo restores the linked body, not BODY, since the link before the reset stays.
        assertEquals("<ns:invoice><ns:name>{fn:data($in/ns:customer)}</ns:name></ns:invoice>", body());
    }

    /** The rename action of the parameter's menu, its preview dialog passed: the status it shows is kept. */
    private static class Rename {
        /**
         * Set by the overridden setMessage. The tests read it right after setting the field's
         * text.
         */
        RefactoringStatus mStatus;
        final ParameterRenameAction mAction;
        final JTextField mName;

        Rename(TestView view, ReferableNode param) {
            List<AbstractAction> actions = NodePopupMenuBuilder.getContainerNodeActions(view, view.mModel.getXQueryModel(), (AbstractNwNode) param);
            // The parameter's menu lists a ParameterRenameAction first; the test builds its own
            // instance so it can override the dialog hooks.
            assertTrue(actions.get(0) instanceof ParameterRenameAction);
            mAction = new ParameterRenameAction(view, view.mModel.getXQueryFunction(), param,
                                                view.mModel.getNetworkEditor(), view.getCommandProcessor()) {
                protected void setMessage(RefactoringStatus status) {
                    mStatus = status;
                }

                public boolean hasUserInput() {
                    return false; // the dialog's OK
                }
            };
            JTextField name = null;
            // The name field is the last JTextField among the component's direct children; there
            // must be one.
            for (Component c : mAction.createComponent().getComponents()) {
                if (c instanceof JTextField)
                    name = (JTextField) c;
            }
            mName = name;
            assertNotNull(mName);
        }
    }

    @Test
    public void parameterRenameRewritesTheDeclarationAndItsReferences() throws Exception {
        link(MappingMode.COPY_VALUES, new int[] { 0, 0 }, 0, 0);
        Rename rename = new Rename(mView, parameter());
        // order is a valid variable name, so no error is reported and both the declaration and the
        // fn:data path change.
        rename.mName.setText("order");
        assertFalse(rename.mStatus.hasError());
        rename.mAction.actionPerformed(null);
        String text = mXqModel.getSource().getText();
        assertEquals(HEAD.replace("$in", "$order") + "<ns:invoice><ns:name>{fn:data($order/ns:customer)}</ns:name></ns:invoice>" + TAIL,
                     text);
    }

    @Test
    public void invalidParameterNameIsRefused() throws Exception {
        Rename rename = new Rename(mView, parameter());
        // A name starting with a digit is refused, and the status's message at its own severity is
        // the bundle text formatted with that name.
        rename.mName.setText("1st");
        assertTrue(rename.mStatus.hasError());
        assertEquals(MessageFormat.format(I18NXQueryUtils.getResource("invalid.name.0.is.not.a.valid.variable.name"), "1st"),
                     rename.mStatus.getMessageMatchingSeverity(rename.mStatus.getSeverity()));
    }

    @Test
    public void parameterDeleteOfTheFirstKeepsTheNextWhole() throws Exception {
        // A second parameter $n is added. The second action of the first parameter's menu removes
        // $in and its type, leaving $n as xs:string whole.
        open(HEAD.replace("element(ns:order)", "element(ns:order),$n as xs:string"), BODY);
        NodePopupMenuBuilder.getContainerNodeActions(mView, mXqModel, (AbstractNwNode) parameter()).get(1).actionPerformed(null);
        assertEquals(HEAD.replace("$in as element(ns:order)", "$n as xs:string") + BODY + TAIL, mXqModel.getSource().getText());
    }

    @Test
    public void targetSchemaIsWrittenAndTheFunctionReturnsItsElement() throws Exception {
        AbstractNwNode box = mView.mModel.getRootNode();
        // as the return box's menu makes it
        AbstractNwNode rep = box.getNodeRep() != null ? box.getNodeRep() : box;
        new CreateOrUpdateTargetSchemaAction(mView, mXqModel.getXqFile(), mXqModel, mView.mModel.getXQueryFunction(),
                                             rep.getTreeType(), box) {
            // Stands in for the dialog's OK after typing urn:bill into the first JTextField found.
            public boolean hasUserInput() {
                // the dialog's OK, with a namespace of its own typed in
                for (Component c : createComponent().getComponents()) {
                    if (c instanceof JTextField) {
                        ((JTextField) c).setText("urn:bill");
                        break;
                    }
                }
                return false;
            }
        }.actionPerformed(null);

        // The schema is expected as m.xsd next to the module. Its target namespace must be the
        // typed one, and its first element must be invoice.
        File xsd = new File(mXqModel.getXqFile().getParentFile(), "m.xsd");
        SchemaDocument.Schema schema = SchemaDocument.Factory.parse(xsd).getSchema();
        assertEquals("urn:bill", schema.getTargetNamespace());
        assertEquals("invoice", schema.getElementArray(0).getName());
        // The new schema is imported under the prefix bil, and the function's element names move
        // from ns to bil.
        assertEquals((HEAD + BODY + TAIL).replace("o.xsd\";\n", "o.xsd\";\n\nimport schema namespace bil=\"urn:bill\" at \"m.xsd\";\n\n")
                     .replace("ns:invoice", "bil:invoice").replace("ns:name", "bil:name"), mXqModel.getSource().getText());
    }
}
