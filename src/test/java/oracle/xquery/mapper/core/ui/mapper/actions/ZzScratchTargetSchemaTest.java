package oracle.xquery.mapper.core.ui.mapper.actions;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import oracle.ide.Context;
import oracle.ide.model.NodeFactory;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.ui.XQueryMapperContext;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;
import oracle.xquery.mapper.core.ui.common.commands.JDevUndoableCommandProcessor;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperModel;
import oracle.xquery.mapper.core.ui.mapper.model.XQueryMapperModel;
import oracle.xquery.mapper.core.ui.mapper.views.XQueryMapperView;
import oracle.xquery.mapper.jdev.model.XQueryNodeRecognizer;
import oracle.xquery.mapper.jdev.model.idenode.DefaultXQueryNode;

import org.junit.Test;

public class ZzScratchTargetSchemaTest {
    @Test
    public void t() throws Exception {
        String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:o' elementFormDefault='qualified'>\n" +
        "<xs:element name='order' type='xs:string'/><xs:element name='invoice' type='xs:string'/></xs:schema>";
        String XQ = "xquery version \"1.0\";\nimport schema namespace ns = \"urn:o\" at \"o.xsd\";\n"
            + "declare function local:f($in as element(ns:order), $b as schema-element(ns:order)) as element(ns:invoice) { <ns:invoice/> };\nlocal:f(<ns:order/>)\n";
        File dir = Files.createTempDirectory("xqts").toFile();
        Files.write(new File(dir, "o.xsd").toPath(), XSD.getBytes(StandardCharsets.UTF_8));
        File file = new File(dir, "m.xqy");
        Files.write(file.toPath(), XQ.getBytes(StandardCharsets.UTF_8));
        XQueryNodeRecognizer.initialize();
        DefaultXQueryNode node = (DefaultXQueryNode) NodeFactory.findOrCreate(file.toURI().toURL());
        final Context ctx = new Context(node);
        final IXQueryModel xqModel = node.getXQueryModel(ctx);
        XQueryMapperContext mapperCtx = new XQueryMapperContext();
        mapperCtx.setIdeContext(ctx);
        XQueryMapperView view = new XQueryMapperView(mapperCtx) {
            XQueryMapperModel mModel = new XQueryMapperModel(xqModel, xqModel.getFunctions().get(0));
            ICommandProcessor mCmds = new JDevUndoableCommandProcessor(ctx);
            public FcMapperModel getMapperModel() { return mModel; }
            public ICommandProcessor getCommandProcessor() { return mCmds; }
        };
        EditFunctionAction action = new EditFunctionAction(view) {
            public boolean hasUserInput() { return false; }
        };
        action.initialize();
        action.createComponent();
        action.actionPerformed(null);
        System.out.println("TEXT\n" + xqModel.getSource().getText());
    }
}
