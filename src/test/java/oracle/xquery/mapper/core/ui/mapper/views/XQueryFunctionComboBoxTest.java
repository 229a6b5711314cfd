/*
 * Checks the mapper toolbar's function combo against a module that declares upper and then join.
 * The test hands an InputView a mapper model of upper and builds the combo on that view.
 * populateFunctionCombo then fills the list: a prompt row comes first, then one Action per
 * function, and the shown function is selected. Choosing another row gives the view a new
 * XQueryMapperModel for that function through setInput. The test reads the new model back with
 * getMapperModel.
 */
package oracle.xquery.mapper.core.ui.mapper.views;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

import oracle.ide.Context;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.ui.XQueryMapperContext;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperModel;
import oracle.xquery.mapper.core.ui.mapper.model.XQueryMapperModel;
import oracle.xquery.mapper.jdev.model.IXQueryModelProvider;
import oracle.xquery.mapper.jdev.model.XQueryNodeRecognizer;

import org.junit.Test;

/**
 * The mapper toolbar's function combo lists the module's functions, the shown one selected, and
 * choosing one gives the view the mapping of that function. The view's Swing trees need a display,
 * so the combo works on a view that keeps the input it is given.
 */
public class XQueryFunctionComboBoxTest {

    static class InputView extends XQueryMapperView {
        FcMapperModel mModel;

        InputView() {
            super(new XQueryMapperContext());
        }

        public FcMapperModel getMapperModel() {
            return mModel;
        }

        /**
         * Only stores the model, so whatever the combo passes on a selection change can be read
         * back with getMapperModel.
         */
        public void setInput(FcMapperModel model) {
            mModel = model;
        }
    }

    @Test
    public void listsFunctionsAndChoosesOne() throws Exception {
        File file = new File(Files.createTempDirectory("xqcombo").toFile(), "m.xqy");
        Files.write(file.toPath(), ("xquery version \"1.0\";\n" +
            "declare function local:upper($s as xs:string) as xs:string { fn:upper-case($s) };\n" +
            "declare function local:join($a as xs:string, $b as xs:string) as xs:string { fn:concat($a, $b) };\n" +
            "local:join(\"x\", \"y\")\n").getBytes("UTF-8"));
        XQueryNodeRecognizer.initialize();
        Node node = NodeFactory.findOrCreate(file.toURI().toURL());
        IXQueryModel xqModel = ((IXQueryModelProvider)node).getXQueryModel(Context.newIdeContext(node));
        IXQueryFunction upper = null;
        // Keeps the last function whose local name is upper; it stays null if there is none.
        for (IXQueryFunction f : xqModel.getFunctions()) {
            upper = "upper".equals(f.getFunctionDecl().getName().getLocalPart()) ? f : upper;
        }
        InputView view = new InputView();
        // The model is stored before the combo is built, because populateFunctionCombo takes the
        // selected function from the view's current model.
        view.mModel = new XQueryMapperModel(xqModel, upper);
        XQueryFunctionComboBox combo = new XQueryFunctionComboBox(view);
        combo.populateFunctionCombo();

        List<String> items = new ArrayList<String>();
        for (int i = 0; i < combo.getItemCount(); i++) {
            Object item = combo.getItemAt(i);
            // Non-Action rows are recorded as prompt. The expected list has join before upper,
            // which is not the order they are declared in.
            items.add(item instanceof Action ? (String)((Action)item).getValue(Action.NAME) : "prompt");
        }
        assertEquals("[prompt, join($a, $b), upper($s)]", items.toString());
        assertEquals(upper, combo.getSelectedXQFunction());

        // Index 1 is the first row after the prompt, here join. Selecting it makes the combo
        // replace the view's model.
        combo.setSelectedIndex(1);
        XQueryMapperModel shown = (XQueryMapperModel)view.getMapperModel();
        assertEquals("join($a, $b)", shown.getXQueryFunction().toString());
        assertEquals(shown.getXQueryFunction(), combo.getSelectedXQFunction());
        // join declares two parameters, $a and $b, so its source tree has two roots.
        assertEquals(2, shown.getSourceRoot().getChildCount());
    }
}
