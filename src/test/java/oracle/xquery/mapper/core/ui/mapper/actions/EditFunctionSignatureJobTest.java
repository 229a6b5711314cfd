package oracle.xquery.mapper.core.ui.mapper.actions;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.namespace.QName;

import oracle.ide.Context;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.model.NodeFactory;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.impl.XQueryModelFactory;
import oracle.xquery.mapper.core.ui.XQueryMapperContext;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;
import oracle.xquery.mapper.core.ui.common.commands.JDevUndoableCommandProcessor;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperModel;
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

    @After
    public void tearDown() {
        NodeFactory.uncache(mNode.getURL(), false);
    }

    private static SimpleTableScrollPain<?> table(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof SimpleTableScrollPain)
                return (SimpleTableScrollPain<?>) child;
            if (child instanceof Container && table((Container) child) != null)
                return table((Container) child);
        }
        return null;
    }

    @Test
    public void renamedAndRetypedParameterRewritesTheDeclaration() throws Exception {
        File file = new File(Files.createTempDirectory("xqedit").toFile(), "m.xqy");
        Files.write(file.toPath(), XQ.getBytes(StandardCharsets.UTF_8));
        XQueryNodeRecognizer.initialize();
        mNode = (DefaultXQueryNode) NodeFactory.findOrCreate(file.toURI().toURL());
        final Context ctx = new Context(mNode);
        final IXQueryModel xqModel = mNode.getXQueryModel(ctx);
        XQueryMapperContext mapperCtx = new XQueryMapperContext();
        mapperCtx.setIdeContext(ctx);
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
        };
        action.initialize();
        Container panel = (Container) action.createComponent();
        // what the panel's parameter dialog does on OK: the edited row replaces the old one
        ISequenceTypeDeclaration string = XQueryModelFactory.createSequenceTypeDeclaration(
            ISequenceTypeDeclaration.Form.ATOMIC_TYPE, null, new QName("http://www.w3.org/2001/XMLSchema", "string", "xs"),
            null, ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE);
        ((SimpleTableScrollPain) table(panel)).getTableModel().modifyRow(XQueryModelFactory.createNamedType(new QName("s"), string), 0);
        action.actionPerformed(null);

        assertEquals(XQ.replace("$in as xs:integer", "$s as xs:string"), xqModel.getSource().getText());
        CommandProcessor.getInstance().undo();
        assertEquals(XQ, xqModel.getSource().getText());
    }
}
