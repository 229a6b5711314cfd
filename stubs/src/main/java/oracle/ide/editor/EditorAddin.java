/* Stand-in for the host IDE's editor add-in (oracle.ide.editor), written from this project's calls: names the editor class it
   offers; its initialize registers it with the EditorManager for node types. */
package oracle.ide.editor;

import oracle.ide.Addin;
import oracle.ide.util.MenuSpec;

public abstract class EditorAddin implements Addin {
  public abstract Class getEditorClass();

  public MenuSpec getMenuSpecification() {
    return null;
  }

  public boolean restoreAtStartup() {
    return false;
  }
}
