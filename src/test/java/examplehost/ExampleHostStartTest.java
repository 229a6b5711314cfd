package examplehost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import oracle.ide.Context;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.javatools.editor.BasicDocument;
import oracle.xquery.mapper.jdev.ui.mapper.editor.XQueryGraphicalEditor;
import oracle.xquery.mapper.jdev.ui.refactor.XQueryRefactorUtils;
import oracle.xquery.mapper.jdev.ui.source.actions.controllers.XQueryController;
import oracle.xquery.spec2004.XQuery2004Node;
import oracle.xquery.spec2004.highlighting.code.XQ2004LanguageSupport;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the extension as the example host does (Addins and registrations from the manifest) and
 * opens the example main module in each editor registered for it. The mapper editor's trees need
 * a display, so that opening is skipped when headless. The 2004 example opens in the source editor.
 */
public class ExampleHostStartTest {
  private static ExampleHost sHost;

  @BeforeClass
  public static void startHost() throws Exception {
    sHost = new ExampleHost();
    sHost.start();
  }

  /** Opens the file in the host on the event thread, as a user's open does. */
  private static List<Editor> open(final File file) throws Exception {
    final List<Editor> editors = new ArrayList<Editor>();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        try {
          editors.addAll(sHost.open(file));
        } catch (Exception e) {
          throw new IllegalStateException(e);
        }
      }
    });
    return editors;
  }

  @Test
  public void opensExampleInEachRegisteredEditor() throws Exception {
    final File file = new File("example/invoice.xqy").getAbsoluteFile();
    Node node = NodeFactory.findOrCreate(file.toURI().toURL());
    assertEquals("DefaultXQueryNode", node.getClass().getSimpleName());
    List<String> editorClasses = new ArrayList<String>();
    for (EditorAddin addin : EditorManager.getEditorManager().getEditorAddins(node)) {
      editorClasses.add(addin.getEditorClass().getSimpleName());
    }
    assertEquals("[CodeEditor, XQueryGraphicalEditor, FunctionListEditor]", editorClasses.toString());

    Assume.assumeFalse("the mapper editor needs a display", GraphicsEnvironment.isHeadless());
    List<Editor> editors = open(file);
    assertEquals(3, editors.size());
    for (int i = 0; i < editors.size(); i++) {
      assertEquals(editorClasses.get(i), editors.get(i).getClass().getSimpleName());
      assertEquals(node, editors.get(i).getContext().getNode());
      assertNotNull(editors.get(i).getGUI());
    }
  }

  /**
   * The mapper toolbar's Rename Function command, performed with no menu ever opened, reaches the controllers with the
   * context of the current editor: the mapper, so they find the function it shows.
   */
  @Test
  public void toolbarCommandActsOnCurrentMapperFunction() throws Exception {
    Assume.assumeFalse("the mapper editor needs a display", GraphicsEnvironment.isHeadless());
    final File file = new File("example/invoice.xqy").getAbsoluteFile();
    final List<Context> performed = new ArrayList<Context>();
    final Controller recorder = new Controller() {
      public boolean handleEvent(IdeAction action, Context context) {
        performed.add(context);
        return true;
      }

      public boolean update(IdeAction action, Context context) {
        return false;
      }
    };
    final XQueryGraphicalEditor[] mapper = { (XQueryGraphicalEditor)open(file).get(1) };
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        EditorManager.getEditorManager().activateEditor(mapper[0]);
      }
    });
    for (int i = 0; i < 100 && mapper[0].getMapperView().getSelectedXQFunction() == null; i++) {
      Thread.sleep(100);
    }
    final IdeAction rename = IdeAction.get(XQueryController.RENAME_FUNCTION_XQUERY_CMD_ID);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        rename.addController(recorder);
        rename.actionPerformed(new ActionEvent(mapper[0].getGUI(), ActionEvent.ACTION_PERFORMED, null));
        rename.removeController(recorder);
      }
    });
    assertEquals(1, performed.size());
    assertSame(mapper[0], performed.get(0).getView());
    assertNotNull(mapper[0].getMapperView().getSelectedXQFunction());
    assertSame(mapper[0].getMapperView().getSelectedXQFunction(),
               XQueryRefactorUtils.getFunctionFromContext(performed.get(0)));
  }

  /** The manifest maps .xq to the 2004 dialect's node, which the host opens in the source editor with its language. */
  @Test
  public void opens2004FileInSourceEditor() throws Exception {
    final File file = new File("example/legacy.xq").getAbsoluteFile();
    assertEquals(XQuery2004Node.class, NodeFactory.findOrCreate(file.toURI().toURL()).getClass());
    List<Editor> editors = open(file);
    assertEquals(1, editors.size());
    BasicDocument doc = (BasicDocument)((CodeEditor)editors.get(0)).getFocusedEditorPane().getDocument();
    assertTrue(doc.getLanguageSupport() instanceof XQ2004LanguageSupport);
  }
}
