/* Stand-in for the host IDE's editor plugin (oracle.javatools.editor.plugins), written from this project's calls: installed into
   an editor pane, and told of the pane's property changes. */
package oracle.javatools.editor.plugins;

import java.beans.PropertyChangeListener;

import oracle.javatools.editor.BasicEditorPane;

public interface EditorPlugin extends PropertyChangeListener {
  void install(BasicEditorPane editor);

  void deinstall(BasicEditorPane editor);
}
