/*
 * Checks that the two create panels of the gallery dialogs produce modules that compile, and that
 * their validation refuses bad input. Each test builds a panel on a context whose node is seed.xqy
 * in a fresh temporary folder. It prefills the panel's function editor with a signature parsed
 * from a small module. It then passes the panel's URL, call point and generation options to
 * XQueryMapperApi.createNewXQuery and parses the written file again to check its text and compiler
 * errors. The helpers write, model and errors share mDir and let a test go from file to model to
 * errors.
 */
package oracle.xquery.mapper.jdev.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.text.PlainDocument;

import oracle.ide.Context;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.Project;
import oracle.xquery.mapper.core.common.namespace.XqNamespaceContext;
import oracle.xquery.mapper.core.compiler.CompilerException;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.impl.XQueryModelFactory;
import oracle.xquery.mapper.core.source.DocumentSourceEditModel;
import oracle.xquery.mapper.core.ui.mapper.dialogs.FunctionEditorPanel;
import oracle.xquery.mapper.core.ui.mapper.dialogs.LibFunctionEditorPanel;
import oracle.xquery.mapper.core.ui.mapper.dialogs.UserInputValidator;
import oracle.xquery.mapper.jdev.api.XQueryMapperApi;
import oracle.xquery.mapper.jdev.api.XQueryModule;
import oracle.xquery.mapper.jdev.model.XQueryNodeRecognizer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The gallery dialogs' panels as the wizards use them: the panel's file, call point and options go
 * to XQueryMapperApi.createNewXQuery, and the written module must compile without errors.
 */
public class GalleryCreatePanelsTest {
    /**
     * JUnit makes a new temporary folder for each test and deletes it afterwards, so files written
     * by one test never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Root of the temporary folder: seed.xqy, sig.xqy and every generated module are written here.
     */
    private File mDir;
    /**
     * Context handed to both panels; its node and project are set in setUp before any test builds
     * a panel.
     */
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        // The recognizer is initialized before the node is created, because the node type of
        // seed.xqy depends on it.
        mDir = folder.getRoot();
        // as the host does from the manifest: .xqy files become XQuery nodes
        XQueryNodeRecognizer.initialize();
        // the node selected in the navigator gives the panels their folder
        File seed = write("seed.xqy", "1\n");
        // The new module's default folder comes from this node's location, so generated files land
        // in mDir.
        Node node = NodeFactory.findOrCreate(seed.toURI().toURL());
        mContext = new Context(node);
        // The project file is only named here and is not written to disk; createNewXQuery receives
        // this project.
        mContext.setProject(new Project(new File(mDir, "p.jpr").toURI().toURL()));
    }

    /**
     * Writes text as UTF-8, replacing any earlier file of that name. signature() reuses sig.xqy on
     * each call.
     */
    private File write(String name, String text) throws Exception {
        File file = new File(mDir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Parses a file the way the editor does: its text goes into a Swing PlainDocument, which is
     * wrapped with the file in a DocumentSourceEditModel.
     */
    private static IXQueryModel model(File file) throws Exception {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        PlainDocument doc = new PlainDocument();
        doc.insertString(0, text, null);
        return XQueryModelFactory.createXQueryModel(new DocumentSourceEditModel(doc, file), null, null);
    }

    /**
     * Only exceptions at LEVEL_ERROR or above count, so a module that compiles with warnings still
     * gives an empty list.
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

    /**
     * The function of a small module, as an existing signature to prefill the panel with; its type
     * names resolved as the panel's type dialogs give them.
     */
    private IXQueryFunction signature(String text) throws Exception {
        // The first function declared in the text is used, so the text must declare at least one
        // function or get(0) throws.
        IXQueryFunction function = model(write("sig.xqy", text)).getFunctions().get(0);
        // One namespace context is shared by all parameter types and the return type, so every
        // type name is normalized against the same prefixes.
        XqNamespaceContext nsCtxt = new XqNamespaceContext(true);
        for (INamedType param : function.getFunctionDecl().getParameters()) {
            param.getType().normalizeQNames(nsCtxt);
        }
        function.getFunctionDecl().getType().normalizeQNames(nsCtxt);
        return function;
    }

    /**
     * Depth-first in component order. A matching component is collected but not searched further,
     * so get(0) is the first match in that order.
     */
    private static <T> List<T> find(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            } else if (child instanceof Container) {
                find((Container) child, type, found);
            }
        }
        return found;
    }

    /**
     * Keeps the titles of reasons at exactly the given severity, in the order validateContent
     * returned them.
     */
    private static List<String> titles(List<UserInputValidator.Reason> reasons, UserInputValidator.Severity severity) {
        List<String> titles = new ArrayList<String>();
        for (UserInputValidator.Reason reason : reasons) {
            if (reason.getSeverity() == severity) {
                titles.add(reason.getTitle());
            }
        }
        return titles;
    }

    /**
     * Requires a file: URL, since the URL is turned into a File through its URI.
     */
    private static String text(Node node) throws Exception {
        return new String(Files.readAllBytes(new File(node.getURL().toURI()).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void mainModuleForTheSignatureCompiles() throws Exception {
        MapperCreateDialogPanel panel = new MapperCreateDialogPanel(mContext);
        // The first FunctionEditorPanel in the main panel receives the signature, just as picking
        // an existing function would fill it.
        find(panel, FunctionEditorPanel.class, new ArrayList<FunctionEditorPanel>()).get(0).setXQueryFunction(
            signature("declare function local:total($order as element(), $rate as xs:decimal) as xs:string { \"\" };\n1\n"));
        // An empty list means validation raised neither errors nor warnings for the default file
        // name and this signature.
        assertTrue(panel.validateContent().isEmpty());

        Node node = XQueryMapperApi.createNewXQuery(mContext.getProject(), panel.getMapperURL(),
                                                    panel.getCallPoint(), panel.getGenOptions());
        // No file name was typed, so the panel's default name untitled.xqy is used in the seed
        // node's folder.
        assertEquals(new File(mDir, "untitled.xqy").toURI().toURL(), node.getURL());
        String text = text(node);
        assertTrue(text, text.startsWith("xquery version \"1.0\" encoding \"utf-8\";\n"));
        assertTrue(text, text.contains("declare variable $rate as xs:decimal external;\n"));
        assertTrue(text, text.endsWith("\nlocal:total($order, $rate)\n"));

        // The generated file is parsed from disk rather than reused from the node, so this checks
        // exactly what was written.
        IXQueryModel model = model(new File(node.getURL().toURI()));
        assertTrue(errors(model).toString(), errors(model).isEmpty());
        assertEquals("total", model.getFunctions().get(0).getFunctionDecl().getName().getLocalPart());
        assertEquals(2, model.getFunctions().get(0).getFunctionDecl().getParameters().size());
    }

    @Test
    public void libraryModuleForTheSignatureCompiles() throws Exception {
        XqLibCreateDialogPanel panel = new XqLibCreateDialogPanel(mContext);
        find(panel, JComboBox.class, new ArrayList<JComboBox>()).get(0).setSelectedItem("urn:orders");
        // the target prefix field is the panel's own text field after the file and folder fields
        List<JTextField> fields = new ArrayList<JTextField>();
        // Unlike find, this looks only at the panel's direct children, so text fields nested in
        // sub-panels are not counted.
        for (Component child : panel.getComponents()) {
            if (child instanceof JTextField) {
                fields.add((JTextField) child);
            }
        }
        fields.get(2).setText("ord");
        find(panel, LibFunctionEditorPanel.class, new ArrayList<LibFunctionEditorPanel>()).get(0).setXQueryFunction(
            signature("declare function local:lines($order as element(), $n as xs:integer*) as element(line)* { () };\n1\n"));
        // The reasons are printed in the failure message so that a failing check shows which
        // inputs were rejected.
        assertTrue(panel.validateContent().toString(), panel.validateContent().isEmpty());

        Node node = XQueryMapperApi.createNewXQuery(mContext.getProject(), panel.getMapperURL(),
                                                    panel.getCallPoint(), panel.getGenOptions());
        String text = text(node);
        assertTrue(text, text.contains("module namespace ord=\"urn:orders\";\n"));
        assertTrue(text, text.contains("declare function ord:lines($order as element(), \n"));

        IXQueryModel model = model(new File(node.getURL().toURI()));
        assertTrue(errors(model).toString(), errors(model).isEmpty());
        assertEquals("urn:orders", model.getTargetNamespace().getNsUri());
        assertEquals("lines", model.getFunctions().get(0).getFunctionDecl().getName().getLocalPart());
        // Checks that the API, reading the written file, classifies it as a library module and not
        // a main module.
        assertEquals(XQueryModule.ModuleType.LIBRARY, XQueryMapperApi.getXQueryModuleType(node.getURL()));
    }

    @Test
    public void panelsRefuseAnExistingFileAndANamespaceWithASpace() throws Exception {
        MapperCreateDialogPanel mainPanel = new MapperCreateDialogPanel(mContext);
        // typing the name of the existing module: creating would replace it, so the panel asks first
        find(mainPanel, JTextField.class, new ArrayList<JTextField>()).get(0).setText("seed");
        List<String> warnings = titles(mainPanel.validateContent(), UserInputValidator.Severity.WARNING);
        assertTrue(warnings.toString(),
                   warnings.contains(MapperCreateDialogPanel.mBundle.getString("wrnTitle_MAP_EXIST_IN_PROJECT")));

        XqLibCreateDialogPanel libPanel = new XqLibCreateDialogPanel(mContext);
        // A namespace URI with a space is refused with an ERROR, unlike the existing file case
        // above, which only gives a WARNING.
        find(libPanel, JComboBox.class, new ArrayList<JComboBox>()).get(0).setSelectedItem("urn:my orders");
        // Titles are compared with the panel's own resource bundle text, so the check does not
        // depend on the wording.
        List<String> errors = titles(libPanel.validateContent(), UserInputValidator.Severity.ERROR);
        assertTrue(errors.toString(),
                   errors.contains(XqLibCreateDialogPanel.sBundle.getString("errTitle_TargetNsUriContainsSpace")));
    }
}
