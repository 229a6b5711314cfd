/* Stand-in for the host IDE's code editor tooltip provider (oracle.ide.ceditor), written from this project's calls. */
package oracle.ide.ceditor;

import java.awt.event.MouseEvent;

public interface CEToolTipProvider {
  String getToolTipText(CodeEditor editor, MouseEvent event, int offset);
}
