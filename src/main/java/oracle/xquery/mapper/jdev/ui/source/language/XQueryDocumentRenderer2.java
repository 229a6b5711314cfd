/*
 * Supplies the document-wide renderer for XQuery. It hands the framework an XQueryBlockRenderer2
 * and an XQueryLexer2, both built with the IDE context that StorageServicePlugin holds for the
 * document, and reports which token types may run over several lines. When the document has an
 * XQuery model, the constructor subscribes to model updates and repaints the editor showing the
 * document on the Swing event thread.
 */
package oracle.xquery.mapper.jdev.ui.source.language;

import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.ide.Context;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.language.BlockRenderer;
import oracle.javatools.editor.language.LanguageSupport;
import oracle.javatools.editor.language.LexerDocumentRenderer;
import oracle.javatools.editor.language.StyledFragmentsList;
import oracle.javatools.parser.Lexer;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.impl.XQueryModelChangeAdapter;
import oracle.xquery.mapper.jdev.ui.source.XQueryEditorConstants;
import oracle.xquery.mapper.jdev.ui.source.plugins.PluginsUtil;
import oracle.xquery.mapper.jdev.ui.source.plugins.StorageServicePlugin;

public class XQueryDocumentRenderer2
    extends LexerDocumentRenderer {


  public XQueryDocumentRenderer2(LanguageSupport support) {
    super(support);
    // The listener is registered only when a document is already attached at construction time;
    // otherwise nothing here repaints on model changes.
    if (getDocument() != null) {
      IXQueryModel xqModel = PluginsUtil.obtainXQueryModel(getDocument());
      if (xqModel != null) {
        xqModel.addListener(new XQueryModelChangeAdapter() {
          public void modelUpdate() {
            // The document is read when the update arrives, not when the listener was made.
            final BasicDocument doc = getDocument();
            // repaint the editor showing the document on the event thread
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                // An editor pane stored as a document property takes precedence; without one, the
                // focused pane of the current CodeEditor is repainted, and any other kind of
                // editor is left alone.
                if (doc.getProperty(XQueryEditorConstants.PROP_XQUERY_EDITOR_PANE) !=
                    null) {
                  BasicEditorPane editor =
                    (BasicEditorPane)doc.getProperty(XQueryEditorConstants.PROP_XQUERY_EDITOR_PANE);
                  editor.repaint();
                } else {
                  Editor editor =
                    EditorManager.getEditorManager().getCurrentEditor();
                  if (editor instanceof CodeEditor) {
                    ((CodeEditor)editor).getFocusedEditorPane().repaint();
                  }
                }
              }
            });
          }

          public void modelDisposed() {
          }
        });
      }
    } else {
      Logger.getLogger(XQueryDocumentRenderer2.class.getName()).fine("Could not get XQueryGUIContext from lookup");
    }
  }

  /**
   * Types 1, 3, 5 and 9 (comment, literal, plain and annotation in the block renderer's mapping)
   * answer true; all others, keyword type 10 included, answer false.
   */
  public boolean isMultiLineToken(int token) {
    switch (token) {
    case 1:
      return true;
    case 2:
      return false;
    case 3:
      return true;
    case 4:
      return false;
    case 5:
      return true;
    case 6:
      return false;
    case 7:
      return false;
    case 8:
      return false;
    case 9:
      return true;
    default:
      return false;
    }
  }

  public StyledFragmentsList renderLines(int startLine, int endLine) {
    return super.renderLines(startLine, endLine);
  }

  public void renderRegion(StyledFragmentsList fragmentsList,
                           int startOffset, int endOffset) {
    super.renderRegion(fragmentsList, startOffset, endOffset);
  }

  protected BlockRenderer createBlockRenderer() {
    // The context is looked up again for the current document on each call rather than stored.
    Context ctx = StorageServicePlugin.getContext(getDocument());
    return new XQueryBlockRenderer2(getTextBuffer(), ctx, getDocument());
  }

  protected Lexer createLexer() {
    Context ctx = StorageServicePlugin.getContext(getDocument());
    return new XQueryLexer2(getDocument(), ctx);
  }
}
