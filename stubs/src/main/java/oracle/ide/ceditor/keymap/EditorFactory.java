/* Stand-in for the host IDE's editor pane set-up (oracle.ide.ceditor.keymap), written from this project's calls: gives a pane
   the IDE's editor font. */
package oracle.ide.ceditor.keymap;

import java.awt.Font;

import oracle.javatools.editor.BasicEditorPane;

public class EditorFactory {
  public static void createIdeEditorPane(BasicEditorPane pane) {
    pane.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
  }
}
