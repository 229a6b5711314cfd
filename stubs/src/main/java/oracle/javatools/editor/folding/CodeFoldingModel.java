/* Stand-in for the host IDE's code folding model (oracle.javatools.editor.folding), written from this project's calls. */
package oracle.javatools.editor.folding;

import javax.swing.event.ChangeListener;

public interface CodeFoldingModel {
  FoldingBlock getRoot();

  void addChangeListener(ChangeListener listener);

  void removeChangeListener(ChangeListener listener);
}
