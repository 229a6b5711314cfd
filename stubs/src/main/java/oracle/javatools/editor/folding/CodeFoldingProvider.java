/* Stand-in for the host IDE's code folding provider (oracle.javatools.editor.folding), written from this project's calls. */
package oracle.javatools.editor.folding;

import javax.swing.JPopupMenu;

import oracle.javatools.editor.BasicEditorPane;

public interface CodeFoldingProvider {
  CodeFoldingModel createModel(BasicEditorPane editor);

  /** Told after text was inserted into the document of the model. */
  void insertUpdate(CodeFoldingModel model, int offset, int length);

  /** Told after text was removed from the document of the model. */
  void removeUpdate(CodeFoldingModel model, int offset, int length);

  JPopupMenu getPopupMenu();
}
