/* Stand-in for the host IDE's dependency model (oracle.ide.dependency.SourceUtils), written from this project's calls. */
package oracle.ide.dependency;

import java.net.URL;

import oracle.ide.ceditor.CodeEditor;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;

/**
 * Opens source files.
 */
public class SourceUtils {
  private SourceUtils() {
  }

  /** Opens the file in its default editor and selects the range if that is a code editor. */
  public static void openSourceFile(Workspace workspace, Project project, URL url, int startOffset, int endOffset) {
    EditorManager.getEditorManager().openDefaultEditorInFrame(url);
    Editor editor = EditorManager.getEditorManager().getCurrentEditor();
    if (editor instanceof CodeEditor && ((CodeEditor)editor).getFocusedEditorPane() != null) {
      ((CodeEditor)editor).getFocusedEditorPane().select(startOffset, endOffset);
    }
  }
}
