/* Stand-in for the host IDE's code folding plugin base (oracle.javatools.editor.folding), written from this project's calls:
   on install it makes the provider's model for the pane, tells the provider of the document's edits, adds the pre/post
   listener, and sets the model as the pane's "code-folding-model" property, where the gutter finds it. */
package oracle.javatools.editor.folding;

import java.beans.PropertyChangeEvent;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.plugins.EditorPlugin;

public abstract class AbstractCodeFoldingPlugin implements EditorPlugin {
  public static final String FOLDING_MODEL_PROPERTY = "code-folding-model";

  private CodeFoldingProvider mProvider;
  private CodeFoldingModel mModel;
  private BasicDocument.PrePostDocumentListener mPrePostListener;

  public void install(BasicEditorPane editor) {
    attach(editor);
  }

  public void deinstall(BasicEditorPane editor) {
    detach(editor);
  }

  public void propertyChange(PropertyChangeEvent event) {
  }

  protected abstract CodeFoldingProvider createProvider();

  protected BasicDocument.PrePostDocumentListener createPrePostDocumentListener() {
    return null;
  }

  public CodeFoldingModel getModel() {
    return mModel;
  }

  protected void attach(BasicEditorPane editor) {
    mProvider = createProvider();
    mModel = mProvider.createModel(editor);
    editor.getDocument().addDocumentListener(mDocumentListener);
    mPrePostListener = createPrePostDocumentListener();
    if (mPrePostListener != null && editor.getDocument() instanceof BasicDocument) {
      ((BasicDocument)editor.getDocument()).addPrePostDocumentListener(mPrePostListener);
    }
    editor.putProperty(FOLDING_MODEL_PROPERTY, mModel);
  }

  public void detach(BasicEditorPane editor) {
    editor.getDocument().removeDocumentListener(mDocumentListener);
    if (mPrePostListener != null && editor.getDocument() instanceof BasicDocument) {
      ((BasicDocument)editor.getDocument()).removePrePostDocumentListener(mPrePostListener);
    }
    editor.putProperty(FOLDING_MODEL_PROPERTY, null);
  }

  private final DocumentListener mDocumentListener = new DocumentListener() {
    public void insertUpdate(DocumentEvent e) {
      mProvider.insertUpdate(mModel, e.getOffset(), e.getLength());
    }

    public void removeUpdate(DocumentEvent e) {
      mProvider.removeUpdate(mModel, e.getOffset(), e.getLength());
    }

    public void changedUpdate(DocumentEvent e) {
    }
  };
}
