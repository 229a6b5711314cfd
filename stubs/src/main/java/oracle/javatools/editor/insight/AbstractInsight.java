/* Stand-in for the host IDE's insight (code completion) plugin base (oracle.javatools.editor.insight), written from this
   project's calls: a trigger character starts a timer, and the timer or Ctrl-Space asks the provider for the data and shows it
   in the provider's view; typing on updates it, Enter or Tab completes the chosen item, Escape closes it. */
package oracle.javatools.editor.insight;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.javatools.buffer.ReadTextBuffer;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.CharacterTypedListener;
import oracle.javatools.editor.plugins.EditorPlugin;

public abstract class AbstractInsight implements EditorPlugin, ActionListener {
  public static final String INSIGHT_ACTION = "completion-insight";

  private BasicEditorPane mPane;
  private InsightProvider mProvider;
  private InsightView mView;
  private InsightData mData;
  private final Timer mTimer = new Timer(300, this);

  protected AbstractInsight() {
    mTimer.setRepeats(false);
  }

  protected abstract InsightProvider createInsightProvider();

  public void install(BasicEditorPane pane) {
    mPane = pane;
    mProvider = createInsightProvider();
    pane.addCharacterTypedListener(mTypedListener);
    pane.addKeyListener(mKeyListener);
    pane.getDocument().addDocumentListener(mDocumentListener);
    pane.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK), INSIGHT_ACTION);
    pane.getActionMap().put(INSIGHT_ACTION, new AbstractAction(INSIGHT_ACTION) {
      public void actionPerformed(ActionEvent e) {
        invokeAction(INSIGHT_ACTION);
      }
    });
  }

  public void deinstall(BasicEditorPane pane) {
    mTimer.stop();
    hideInsight();
    pane.removeCharacterTypedListener(mTypedListener);
    pane.removeKeyListener(mKeyListener);
    pane.getDocument().removeDocumentListener(mDocumentListener);
    pane.getActionMap().remove(INSIGHT_ACTION);
    mPane = null;
  }

  public void propertyChange(PropertyChangeEvent event) {
  }

  public BasicEditorPane getEditorPane() {
    return mPane;
  }

  public BasicDocument getDocument() {
    return mPane == null ? null : (BasicDocument)mPane.getDocument();
  }

  public ReadTextBuffer getTextBuffer() {
    BasicDocument doc = getDocument();
    return doc == null ? null : doc.getTextBuffer();
  }

  public int getCaretPosition() {
    return mPane.getCaretPosition();
  }

  public boolean isInsightTriggerChar(char c) {
    return false;
  }

  /** Runs the named insight action; true when it is this insight's. */
  public boolean invokeAction(String actionKey) {
    if (!INSIGHT_ACTION.equals(actionKey)) {
      return false;
    }
    showInsight();
    return true;
  }

  /** The timer fired: the insight is shown. */
  public void actionPerformed(ActionEvent event) {
    showInsight();
  }

  private void showInsight() {
    if (mPane == null) {
      return;
    }
    mData = mProvider.getInsightData(mPane);
    if (mData == null) {
      hideInsight();
      return;
    }
    if (mView == null) {
      mView = mProvider.getInsightView();
    }
    if (mView != null) {
      mView.showInsight(this, mData);
    }
  }

  private void hideInsight() {
    if (mView != null) {
      mView.hideInsight();
    }
    mData = null;
  }

  /** Inserts the chosen item and closes the insight. */
  public boolean completeInsight(Object item) {
    InsightData data = mData;
    hideInsight();
    return item != null && data instanceof ListInsightData && ((ListInsightData)data).complete(item);
  }

  private final CharacterTypedListener mTypedListener = new CharacterTypedListener() {
    public void characterTyped(BasicEditorPane editor, int offset, char typedChar) {
      if (isInsightTriggerChar(typedChar)) {
        mTimer.restart();
      }
    }
  };

  private final KeyAdapter mKeyListener = new KeyAdapter() {
    public void keyPressed(KeyEvent e) {
      if (mView == null || !mView.isShowing()) {
        return;
      }
      switch (e.getKeyCode()) {
      case KeyEvent.VK_UP:
        mView.moveSelection(-1);
        break;
      case KeyEvent.VK_DOWN:
        mView.moveSelection(1);
        break;
      case KeyEvent.VK_ENTER:
      case KeyEvent.VK_TAB:
        completeInsight(mView.getSelectedItem());
        break;
      case KeyEvent.VK_ESCAPE:
        hideInsight();
        break;
      default:
        return;
      }
      e.consume();
    }
  };

  private final DocumentListener mDocumentListener = new DocumentListener() {
    public void insertUpdate(DocumentEvent e) {
      update();
    }

    public void removeUpdate(DocumentEvent e) {
      update();
    }

    public void changedUpdate(DocumentEvent e) {
    }

    private void update() {
      if (mData == null || mView == null || !mView.isShowing()) {
        return;
      }
      final InsightData last = mData;
      javax.swing.SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          if (mPane == null || mData != last) {
            return;
          }
          mData = mProvider.updateInsightData(mPane, last);
          if (mData == null) {
            hideInsight();
          } else {
            mView.showInsight(AbstractInsight.this, mData);
          }
        }
      });
    }
  };
}
