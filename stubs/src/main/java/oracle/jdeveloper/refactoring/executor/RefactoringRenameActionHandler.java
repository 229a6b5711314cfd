/* Stand-in for the host IDE's refactoring framework (oracle.jdeveloper.refactoring), written from this project's calls. */
package oracle.jdeveloper.refactoring.executor;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.help.HelpSystem;
import oracle.jdeveloper.refactoring.criteria.SearchCriteria;
import oracle.jdeveloper.refactoring.util.Refactorings;

/**
 * Renames an element of type E: {@link #run()} shows the rename dialog D and, when it is closed
 * with OK, runs the refactoring of the criteria from {@link #createSearchCriteria()}.
 */
public abstract class RefactoringRenameActionHandler<E, D extends RefactoringRenameActionHandler.BasicRenameDialog> {
  /** The current name, shown first in the dialog. */
  protected String oldName;

  private final Context m_context;
  private D m_dialog;

  public RefactoringRenameActionHandler(Context context) {
    m_context = context;
  }

  public Context getContext() {
    return m_context;
  }

  public D getDialog() {
    return m_dialog;
  }

  protected abstract D createDialog();

  protected abstract SearchCriteria createSearchCriteria();

  /** True if the dialog was confirmed and the refactoring succeeded. */
  public boolean run() {
    m_dialog = createDialog();
    if (!m_dialog.runDialog()) {
      return false;
    }
    return Refactorings.runRefactoring(createSearchCriteria());
  }

  /**
   * Asks for a new name. OK is enabled while {@link #checkInputValid()} accepts the name; the
   * message set by it shows under the field.
   */
  public static class BasicRenameDialog {
    private final Context m_context;
    private String m_newName;
    private final JLabel m_message = new JLabel(" ");

    public BasicRenameDialog(Context context, String oldName, String label) {
      m_context = context;
      m_newName = oldName;
    }

    public Context getContext() {
      return m_context;
    }

    public String getTitle() {
      return "Rename";
    }

    public String getHelpTopicID() {
      return null;
    }

    public String getNewName() {
      return m_newName;
    }

    public boolean checkInputValid() {
      return m_newName != null && m_newName.length() > 0;
    }

    public void setMessage(String message, boolean isError) {
      m_message.setText(message == null ? " " : message);
      m_message.setForeground(isError ? java.awt.Color.RED : null);
    }

    /** Shows the dialog modally; true if closed with OK. Without a display nothing is renamed. */
    public boolean runDialog() {
      if (GraphicsEnvironment.isHeadless()) {
        return false;
      }
      final JEWTDialog dialog = new JEWTDialog(Ide.getMainWindow(), getTitle(), JEWTDialog.BUTTON_OK | JEWTDialog.BUTTON_CANCEL);
      final JTextField field = new JTextField(m_newName, 30);
      JPanel panel = new JPanel(new BorderLayout(6, 6));
      panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      panel.add(new JLabel("New name:"), BorderLayout.WEST);
      panel.add(field, BorderLayout.CENTER);
      panel.add(m_message, BorderLayout.SOUTH);
      field.getDocument().addDocumentListener(new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
          changedUpdate(e);
        }

        public void removeUpdate(DocumentEvent e) {
          changedUpdate(e);
        }

        public void changedUpdate(DocumentEvent e) {
          m_newName = field.getText();
          dialog.setOKButtonEnabled(checkInputValid());
        }
      });
      dialog.setContent(panel);
      if (getHelpTopicID() != null) {
        HelpSystem.getHelpSystem().registerTopic(panel, getHelpTopicID());
      }
      dialog.setOKButtonEnabled(checkInputValid());
      return dialog.runDialog();
    }
  }
}
