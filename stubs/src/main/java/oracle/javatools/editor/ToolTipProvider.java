/* Stand-in for the host IDE's editor tooltip provider (oracle.javatools.editor), written from this project's calls. */
package oracle.javatools.editor;

import java.awt.event.MouseEvent;

public interface ToolTipProvider {
  String getToolTipText(BasicEditorPane editor, MouseEvent event, int offset);
}
