/*
 * Plugs XQuery code folding into an editor pane by acting as its own folding provider and pre/post
 * document listener. It keeps one BasicXQueryCodeFoldingModel per plugin instance and rebuilds
 * that model's blocks from the last compiler result on attach and before each document change is
 * announced. Insert and remove updates are passed to the model, and a structure-changed event is
 * then fired from the model's root.
 */
package oracle.xquery.mapper.jdev.ui.source.plugins.folding;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JPopupMenu;
import javax.swing.event.DocumentEvent;

import oracle.ide.Context;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.folding.AbstractCodeFoldingPlugin;
import oracle.javatools.editor.folding.CodeFoldingModel;
import oracle.javatools.editor.folding.CodeFoldingProvider;
import oracle.javatools.editor.folding.FoldingBlock;
import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xquery.mapper.jdev.ui.source.plugins.StorageServicePlugin;

public class BasicXQueryFoldingPlugin extends AbstractCodeFoldingPlugin
   implements CodeFoldingProvider, BasicDocument.PrePostDocumentListener {

  @Override
  protected void attach(BasicEditorPane editor) {
    // Any exception from the base attach is logged, not rethrown, so the initial reload below
    // still runs.
    try {
      super.attach(editor);
    } catch (Exception x) {
      LogUtil.logStackTrace(BasicXQueryFoldingPlugin.class.getName(), x);
    }

    // The instanceof check also covers a null model, in which case no reload happens.
    CodeFoldingModel model = getModel();
    if (model instanceof BasicXQueryCodeFoldingModel) {
      ((BasicXQueryCodeFoldingModel) model).reload();
    }
  }

  @Override
  protected CodeFoldingProvider createProvider() {
    return this;
  }

  @Override
  public CodeFoldingModel createModel(BasicEditorPane editorPane) {
    // keep a single model per editor
    if (m_foldingModel == null) {
      Context ctx = StorageServicePlugin.getContext((BasicDocument) editorPane.getDocument());
      m_foldingModel = new BasicXQueryCodeFoldingModel(editorPane, ctx);
    }
    return m_foldingModel;
  }

  @Override
  public void insertUpdate(CodeFoldingModel model, int offset, int length) {
    // The cast assumes the model came from createModel. The model handles the edit first, and
    // fireStructureChanged then notifies from the current root, doing nothing when the root is
    // null.
    BasicXQueryCodeFoldingModel foldingModel = (BasicXQueryCodeFoldingModel) model;
    foldingModel.insertUpdate(offset, length);
    foldingModel.fireStructureChanged();
  }

  @Override
  public void removeUpdate(CodeFoldingModel model, int offset, int length) {
    BasicXQueryCodeFoldingModel foldingModel = (BasicXQueryCodeFoldingModel) model;
    foldingModel.removeUpdate(offset, length);
    foldingModel.fireStructureChanged();
  }

  @Override
  public JPopupMenu getPopupMenu() {
    return null;
  }

  @Override
  public void detach(BasicEditorPane editorPane) {
    super.detach(editorPane);
  }

  @Override
  protected BasicDocument.PrePostDocumentListener createPrePostDocumentListener() {
    return this;
  }

  /**
   * Rebuilds the blocks from the model's last compiler result before the document change reaches
   * other listeners.
   */
  public void preNotify(DocumentEvent event) {
    CodeFoldingModel model = getModel();
    if (model instanceof BasicXQueryCodeFoldingModel) {
      ((BasicXQueryCodeFoldingModel) model).reload();
    }
  }

  public void postNotify(DocumentEvent event) {
  }

  public void preNotify(PropertyChangeEvent event) {
  }

  public void postNotify(PropertyChangeEvent event) {
  }

  public Iterator getChildren(Object parent) {
    FoldingBlock block = (FoldingBlock) parent;
    // Casting null succeeds, so a null parent still reaches this check and gets an empty iterator.
    if (parent == null) {
      return Collections.EMPTY_LIST.iterator();
    }
    return block.getChildren();
  }

  private BasicXQueryCodeFoldingModel m_foldingModel;
}
