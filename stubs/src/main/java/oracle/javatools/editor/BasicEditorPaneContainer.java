/* Stand-in for the host IDE's editor pane container (oracle.javatools.editor), written from this project's calls. */
package oracle.javatools.editor;

public interface BasicEditorPaneContainer {
  BasicEditorPane getFocusedEditorPane();
}
