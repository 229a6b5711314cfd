/* Stand-in for the host IDE's prototype cell provider (oracle.javatools.editor.insight), written from this project's calls. */
package oracle.javatools.editor.insight;

import javax.swing.JList;
import javax.swing.ListModel;

public interface PrototypeCellProvider {
  Object getPrototypeCell(JList list, ListModel model);
}
