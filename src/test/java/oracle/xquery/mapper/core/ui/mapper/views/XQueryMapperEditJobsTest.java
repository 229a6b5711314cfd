package oracle.xquery.mapper.core.ui.mapper.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import oracle.ide.Context;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.model.NodeFactory;
import oracle.xquery.mapper.core.mapper.network.nodes.ReferableNode;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.ui.XQueryMapperContext;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;
import oracle.xquery.mapper.core.ui.common.commands.JDevUndoableCommandProcessor;
import oracle.xquery.mapper.core.ui.common.mapper.actions.DeleteAllLinksAction;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperModel;
import oracle.xquery.mapper.core.ui.mapper.actions.BaseLinkCreationCommand;
import oracle.xquery.mapper.core.ui.mapper.actions.CreateLinkCommand;
import oracle.xquery.mapper.core.ui.mapper.actions.MappingMode;
import oracle.xquery.mapper.core.ui.mapper.actions.NodePopupMenuBuilder;
import oracle.xquery.mapper.core.ui.mapper.actions.ParameterRenameAction;
import oracle.xquery.mapper.core.ui.mapper.model.XQueryMapperModel;
import oracle.xquery.mapper.core.ui.mapper.refactor.apply.RefactoringStatus;
import oracle.xquery.mapper.jdev.model.XQueryNodeRecognizer;
import oracle.xquery.mapper.jdev.model.idenode.DefaultXQueryNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Edits of a mapped function through the mapper's commands and actions: each rewrites the function
 * text through the network editor and the view's command processor, and undo restores it. The
 * view's Swing trees need a display, so the commands are built from the model's trees as the view
 * builds them from the dragged and dropped rows, and the view's dialogs are passed by their hooks.
 */
public class XQueryMapperEditJobsTest {
    private static final String XSD =
        "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:o' elementFormDefault='qualified'>\n" +
        "<xs:element name='order'><xs:complexType><xs:sequence><xs:element name='customer' type='xs:string'/>" +
        "<xs:element name='item' maxOccurs='unbounded'><xs:complexType><xs:sequence>" +
        "<xs:element name='sku' type='xs:string'/></xs:sequence></xs:complexType></xs:element>" +
        "</xs:sequence></xs:complexType></xs:element>\n" +
        "<xs:element name='invoice'><xs:complexType><xs:sequence><xs:element name='name' type='xs:string'/>" +
        "<xs:element name='line' minOccurs='0' maxOccurs='unbounded'><xs:complexType><xs:sequence>" +
        "<xs:element name='sku' type='xs:string'/></xs:sequence></xs:complexType></xs:element>" +
        "</xs:sequence></xs:complexType></xs:element></xs:schema>\n";
    private static final String HEAD =
        "xquery version \"1.0\";\n" +
        "import schema namespace ns = \"urn:o\" at \"o.xsd\";\n" +
        "declare function local:f($in as element(ns:order)) as element(ns:invoice) {\n  ";
    private static final String TAIL = "\n};\nlocal:f(<ns:order/>)\n";

    /** The mapper view as the graphical editor makes it, holding the model it was given. */
    static class TestView extends XQueryMapperView {
        XQueryMapperModel mModel;
        final Context mIdeContext;

        TestView(XQueryMapperContext ctx) {
            super(ctx);
            mIdeContext = ctx.getIdeContext();
        }

        public FcMapperModel getMapperModel() {
            return mModel;
        }

        public ICommandProcessor getCommandProcessor() {
            if (_cmdStack == null)
                _cmdStack = new JDevUndoableCommandProcessor(mIdeContext);
            return _cmdStack;
        }

        Action deleteAllLinksAction() {
            return getDeleteAllLinksAction();
        }
    }

    private DefaultXQueryNode mNode;
    private IXQueryModel mXqModel;
    private TestView mView;

    @Before
    public void setUp() throws Exception {
        File dir = Files.createTempDirectory("xqmap").toFile();
        Files.write(new File(dir, "o.xsd").toPath(), XSD.getBytes(StandardCharsets.UTF_8));
        File file = new File(dir, "m.xqy");
        Files.write(file.toPath(), (HEAD + "<ns:invoice><ns:name/></ns:invoice>" + TAIL).getBytes(StandardCharsets.UTF_8));
        XQueryNodeRecognizer.initialize();
        mNode = (DefaultXQueryNode) NodeFactory.findOrCreate(file.toURI().toURL());
        Context ctx = new Context(mNode);
        mXqModel = mNode.getXQueryModel(ctx);
        XQueryMapperContext mapperCtx = new XQueryMapperContext();
        mapperCtx.setIdeContext(ctx);
        mView = new TestView(mapperCtx);
        refresh();
    }

    @After
    public void tearDown() {
        NodeFactory.uncache(mNode.getURL(), false);
    }

    /** What the editor does on a model update: the view gets a mapper model of the function. */
    private void refresh() {
        mView.mModel = new XQueryMapperModel(mXqModel, mXqModel.getFunctions().get(0));
    }

    private String body() throws Exception {
        String text = mXqModel.getSource().getText();
        return text.substring(HEAD.length(), text.length() - TAIL.length());
    }

    private static TreePath path(TreeNode root, int... rows) {
        TreePath path = new TreePath(root);
        TreeNode node = root;
        for (int row : rows) {
            node = node.getChildAt(row);
            path = path.pathByAddingChild(node);
        }
        return path;
    }

    /** Drag the parameter's node at srcRows onto the target node at tgtRows, as getCreateLinkCommand builds it. */
    private void link(MappingMode mode, int[] srcRows, int... tgtRows) throws Exception {
        XQueryMapperModel model = mView.mModel;
        TreePath srcPath = path(model.getSourceRoot(), srcRows);
        ReferableNode param = (ReferableNode) NodePopupMenuBuilder.getSourceContainerNode(model, path(model.getSourceRoot(), srcRows[0]));
        CreateLinkCommand cmd = new CreateLinkCommand(mView, BaseLinkCreationCommand.LinkLayout.SOURCE_2_TARGET,
                                                      new SourceMapperTree(mView), param,
                                                      new TreePath(java.util.Arrays.copyOfRange(srcPath.getPath(), 1, srcPath.getPathCount())),
                                                      new TargetMapperTree(mView), model.getRootNode(),
                                                      path(model.getTargetRoot(), tgtRows), true);
        cmd.setMappingMode(mode);
        assertTrue(cmd.getLastCannotExecuteReason(), cmd.canExecute());
        mView.getCommandProcessor().execute(cmd);
        refresh();
    }

    @Test
    public void explore() throws Exception {
        String original = body();
        link(MappingMode.COPY_VALUES, new int[] { 0, 0 }, 0, 0);
        System.out.println("VALUE: " + body());
        CommandProcessor.getInstance().undo();
        mXqModel.refresh(false, false);
        refresh();
        System.out.println("UNDO: " + body());
        link(MappingMode.ADD_AS_CHILD, new int[] { 0, 0 }, 0);
        System.out.println("CHILD: " + body());
        link(MappingMode.COPY_VALUES, new int[] { 0, 0 }, 0, 0);
        System.out.println("VALUE2: " + body());

        DeleteAllLinksAction action = (DeleteAllLinksAction) mView.deleteAllLinksAction();
        Field f = DeleteAllLinksAction.class.getDeclaredField("_linksToRemove");
        f.setAccessible(true);
        System.out.println("links " + f.get(action));
        Method m = DeleteAllLinksAction.class.getDeclaredMethod("deleteLinks", Collection.class);
        m.setAccessible(true);
        m.invoke(action, f.get(action));
        refresh();
        System.out.println("DELALL: " + body());
    }

    private static JTextField field(JComponent comp) {
        for (java.awt.Component c : comp.getComponents()) {
            if (c instanceof JTextField) return (JTextField) c;
        }
        return null;
    }

    @Test
    public void rename() throws Exception {
        link(MappingMode.COPY_VALUES, new int[] { 0, 0 }, 0, 0);
        XQueryMapperModel model = mView.mModel;
        ReferableNode param = (ReferableNode) NodePopupMenuBuilder.getSourceContainerNode(model, path(model.getSourceRoot(), 0));
        final RefactoringStatus[] status = new RefactoringStatus[1];
        java.util.List<javax.swing.AbstractAction> actions = NodePopupMenuBuilder.getContainerNodeActions(mView, mXqModel, (oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode) param);
        System.out.println(actions);
        ParameterRenameAction action = new ParameterRenameAction(mView, model.getXQueryFunction(), param, model.getNetworkEditor(), mView.getCommandProcessor()) {
            protected void setMessage(RefactoringStatus s) { status[0] = s; }
            public boolean hasUserInput() { return false; }
        };
        JTextField name = field(action.createComponent());
        name.setText("1st");
        System.out.println(status[0].getSeverity() + " " + status[0].getMessageMatchingSeverity(status[0].getSeverity()));
        name.setText("order");
        System.out.println(status[0].getSeverity() + " " + status[0].getMessageMatchingSeverity(status[0].getSeverity()));
        action.actionPerformed(null);
        System.out.println(mXqModel.getSource().getText());
    }
}
