/* Stand-in for the host IDE's editor popup manager (oracle.javatools.editor), written from this project's calls. */
package oracle.javatools.editor;

import java.awt.event.MouseEvent;

public interface PopupManager {
  void showPopup(BasicEditorPane editor, MouseEvent event);

  void hidePopup(BasicEditorPane editor);
}
