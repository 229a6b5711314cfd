/*
 * Tests the rename, safe delete and set-as-main refactorings of XQuery functions, using a library
 * module and a main module that imports it, both written into a temporary folder. setUp creates
 * both nodes once the recognizer is initialised, and makes a project on that folder the
 * workspace's active project. run drives a URL handler in the runner's order: included projects,
 * chosen URLs, found usages, then the changes for each project. Each test reads the result back
 * from the nodes' text buffers.
 */
package oracle.xquery.mapper.jdev.ui.refactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.Project;
import oracle.javatools.buffer.TextBuffer;
import oracle.jdeveloper.refactoring.model.BaseUsageEntry;
import oracle.jdeveloper.refactoring.model.SearchOperation;
import oracle.jdeveloper.refactoring.model.UsageModel;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;
import oracle.xquery.mapper.jdev.model.XQueryNodeRecognizer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The function refactorings on a library module and a main module that imports it, driven as the
 * host's refactoring runner drives the URL handlers (projects, files, usages, changes), and the
 * set-as-main change as the controller commits it.
 */
public class XQueryFunctionRefactoringTest {
    /**
     * m:twice appears twice here (its declaration and the call in m:four) and once in MAIN, which
     * gives the three usages the rename test counts.
     */
    private static final String LIB = "module namespace m = \"urn:m\";\n\n" +
        "declare function m:twice($x as xs:integer) as xs:integer { $x * 2 };\n\n" +
        "declare function m:four($x as xs:integer) as xs:integer { 2 * m:twice($x) };\n";
    private static final String MAIN = "import module namespace m = \"urn:m\" at \"lib.xqy\";\n\n" +
        "declare variable $n as xs:integer external;\n\n<r>{ m:twice($n) }</r>\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AbstractXQueryNode mLib;
    private AbstractXQueryNode mMain;

    @Before
    public void setUp() throws Exception {
        XQueryNodeRecognizer.initialize();
        mLib = node("lib.xqy", LIB);
        mMain = node("main.xqy", MAIN);
        // The project is rooted at the temporary folder and made active before any handler runs.
        Ide.getActiveWorkspace().setActiveProject(new Project(folder.getRoot().toURI().toURL()));
    }

    private AbstractXQueryNode node(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return (AbstractXQueryNode)NodeFactory.findOrCreate(file.toURI().toURL());
    }

    /**
     * The whole text buffer, which holds refactoring changes before any save.
     */
    private static String text(AbstractXQueryNode node) {
        TextBuffer buffer = node.acquireTextBuffer();
        return buffer.getString(0, buffer.getLength());
    }

    /** The context the controller makes for the function chosen in the library's mapper. */
    private Context libContext() {
        Context context = new Context(mLib);
        context.setProject(Ide.getActiveWorkspace().getActiveProject());
        context.setWorkspace(Ide.getActiveWorkspace());
        return context;
    }

    /**
     * Matches by local name only, ignoring the prefix; a missing function fails the test with its
     * name.
     */
    private static IXQueryFunction function(AbstractXQueryNode node, Context context, String localName) throws Exception {
        for (IXQueryFunction function : node.getXQueryModel(context).getFunctions()) {
            if (function.getFunctionDecl().getName().getLocalPart().equals(localName)) {
                return function;
            }
        }
        throw new AssertionError(localName);
    }

    /** As the refactoring runner does: each project, its files, the usages in them, then the changes. */
    private static String run(XQueryFunctionRenameURLHandler handler, XQueryFunctionRenameCriteria criteria) {
        // One SearchOperation is shared by every handler call.
        SearchOperation operation = new SearchOperation(criteria);
        StringBuilder usages = new StringBuilder();
        for (Project project : handler.getIncludedProjects(operation, null)) {
            Set<URL> urls = handler.chooseURLs(operation, project, null);
            UsageModel model = handler.findUsages(operation, project, urls.toArray(new URL[urls.size()]), null);
            for (BaseUsageEntry entry : model.getUsageEntries()) {
                // Each usage's text is cut from the buffer before doChanges runs, while the
                // offsets still refer to the unchanged text; entries are joined as "label:text"
                // with spaces.
                String text = text((AbstractXQueryNode)entry.getNode());
                usages.append(entry.getNode().getShortLabel()).append(':')
                    .append(text.substring(entry.getOffset(), entry.getOffset() + entry.getLength())).append(' ');
            }
            // The changes must succeed for every included project.
            assertTrue(handler.doChanges(operation, model, project));
        }
        return usages.toString().trim();
    }

    @Test
    public void renameChangesTheDeclarationAndEveryCall() throws Exception {
        Context context = libContext();
        IXQueryFunction twice = function(mLib, context, "twice");
        context.setProperty("xquery_refactoring_context_property", twice); // as the controller does
        XQueryFunctionRenameActionHandler handler = new XQueryFunctionRenameActionHandler(context);
        // The dialog subclass returns the test's mName instead of reading a text field, so the
        // name can be set without showing a window.
        XQueryFunctionRenameActionHandler.XQueryRenameDialog dialog = handler.new XQueryRenameDialog(context, twice) {
            public String getNewName() {
                return mName;
            }
        };
        // "four" is refused because m:four already exists in the library.
        mName = "four"; // another function's name is refused
        assertFalse(dialog.checkInputValid());
        mName = "double";
        assertTrue(dialog.checkInputValid());

        String usages = run(new XQueryFunctionRenameURLHandler(), new XQueryFunctionRenameCriteria(twice, dialog, context));
        // The declaration, the call in m:four and the call in the main module.
        assertEquals(3, usages.split(" ").length);
        assertEquals(LIB.replace("m:twice", "m:double"), text(mLib));
        assertEquals(MAIN.replace("m:twice", "m:double"), text(mMain));
    }

    /**
     * Read on every getNewName call, so each assignment changes what checkInputValid and the
     * rename itself see.
     */
    private String mName;

    @Test
    public void safeDeleteReplacesTheCallsAndRemovesTheDeclaration() throws Exception {
        Context context = libContext();
        IXQueryFunction twice = function(mLib, context, "twice");
        String usages = run(new XQueryFunctionDeleteURLHandler(), new XQueryFunctionDeleteCriteria(twice, null, context));
        // Both calls are reported with their arguments, each under the short label of its file.
        assertTrue(usages, usages.contains("lib.xqy:m:twice($x)") && usages.contains("main.xqy:m:twice($n)"));
        // a call in a function body becomes the error stub, a call in the query body an empty string
        assertEquals("module namespace m = \"urn:m\";\n\n\n\n" +
                     "declare function m:four($x as xs:integer) as xs:integer { 2 * fn:error() };\n", text(mLib));
        assertEquals(MAIN.replace("m:twice($n)", "\"\""), text(mMain));
    }

    @Test
    public void setMainFunctionCallsItWithExternalVariables() throws Exception {
        // A separate module whose body is replaced; $s has no external variable, while $i has the
        // type of the existing $n.
        AbstractXQueryNode main = node("other.xqy", "declare variable $n as xs:integer external;\n\n" +
                                       "declare function local:f($s as xs:string, $i as xs:integer) as element() { <r s=\"{$s}\">{$i}</r> };\n\n" +
                                       "<old>{ $n }</old>\n");
        Context context = new Context(main);
        IXQueryModel model = main.getXQueryModel(context);
        IXQueryFunction f = function(main, context, "f");
        // what setMainFunction commits for the function selected in the mapper
        model.getEditor().commitChanges(XQueryRefactorUtils.prepareSetMainFunction(model, f.getFunctionDecl().getName(),
                                                                                  f.getFunctionDecl().getParameters()));
        // the new variable goes first in the zone of variables and functions
        assertEquals("\n\ndeclare variable $s as xs:string external;\n\n" +
                     "declare variable $n as xs:integer external;\n\n" +
                     "declare function local:f($s as xs:string, $i as xs:integer) as element() { <r s=\"{$s}\">{$i}</r> };\n\n" +
                     "local:f($s, $n)\n", text(main));
    }
}
