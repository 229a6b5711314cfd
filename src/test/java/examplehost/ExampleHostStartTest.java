package examplehost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;

import org.junit.Assume;
import org.junit.Test;

/**
 * Starts the extension as the example host does (Addins and registrations from the manifest) and
 * opens the example main module in each editor registered for it. The mapper editor's trees need
 * a display, so the opening is skipped when headless.
 */
public class ExampleHostStartTest {

  @Test
  public void opensExampleInEachRegisteredEditor() throws Exception {
    final ExampleHost host = new ExampleHost();
    host.start();
    final File file = new File("example/invoice.xqy").getAbsoluteFile();
    Node node = NodeFactory.findOrCreate(file.toURI().toURL());
    assertEquals("DefaultXQueryNode", node.getClass().getSimpleName());
    List<String> editorClasses = new ArrayList<String>();
    for (EditorAddin addin : EditorManager.getEditorManager().getEditorAddins(node)) {
      editorClasses.add(addin.getEditorClass().getSimpleName());
    }
    assertEquals("[CodeEditor, XQueryGraphicalEditor, FunctionListEditor]", editorClasses.toString());

    Assume.assumeFalse("the mapper editor needs a display", GraphicsEnvironment.isHeadless());
    final List<Editor> editors = new ArrayList<Editor>();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        try {
          editors.addAll(host.open(file));
        } catch (Exception e) {
          throw new IllegalStateException(e);
        }
      }
    });
    assertEquals(3, editors.size());
    for (int i = 0; i < editors.size(); i++) {
      assertEquals(editorClasses.get(i), editors.get(i).getClass().getSimpleName());
      assertEquals(node, editors.get(i).getContext().getNode());
      assertNotNull(editors.get(i).getGUI());
    }
  }
}
