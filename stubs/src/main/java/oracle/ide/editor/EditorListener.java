/* Stand-in for the host IDE's editor listener (oracle.ide.editor), written from this project's calls. */
package oracle.ide.editor;

public class EditorListener {
  public void editorOpened(Editor editor) {
  }

  public void editorActivated(Editor editor) {
  }

  public void editorDeactivated(Editor editor) {
  }

  public void editorClosed(Editor editor) {
  }
}
