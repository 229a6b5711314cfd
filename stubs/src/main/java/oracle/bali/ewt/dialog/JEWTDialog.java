/* Stand-in for the host IDE's standard dialog (oracle.bali.ewt.dialog.JEWTDialog), written from this project's calls. */
package oracle.bali.ewt.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * A modal Swing dialog with a header, a content and a button bar. The button mask combines
 * {@link #BUTTON_OK}, {@link #BUTTON_CANCEL} and {@link #BUTTON_HELP}. {@link #runDialog} shows it
 * and returns true when it was closed with OK.
 */
public class JEWTDialog extends JDialog {
  public static final int BUTTON_OK = 1;
  public static final int BUTTON_CANCEL = 2;
  public static final int BUTTON_HELP = 4;

  private final JPanel m_buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
  private final JPanel m_custom = new JPanel(new FlowLayout(FlowLayout.LEFT));
  private final JButton m_ok = new JButton("OK");
  private Component m_content;
  private Component m_header;
  private Component m_centerOver;
  private boolean m_oked;

  public JEWTDialog(Window parent, String title, int buttonMask) {
    super(parent, title, ModalityType.APPLICATION_MODAL);
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        dismissDialog(true);
      }
    });
    JPanel south = new JPanel(new BorderLayout());
    south.add(m_custom, BorderLayout.WEST);
    south.add(m_buttons, BorderLayout.EAST);
    getContentPane().add(south, BorderLayout.SOUTH);
    if ((buttonMask & BUTTON_HELP) != 0) {
      m_custom.add(new JButton("Help"));
    }
    if ((buttonMask & BUTTON_OK) != 0) {
      m_ok.addActionListener(e -> dismissDialog(false));
      m_buttons.add(m_ok);
      getRootPane().setDefaultButton(m_ok);
    }
    if ((buttonMask & BUTTON_CANCEL) != 0) {
      JButton cancel = new JButton("Cancel");
      cancel.addActionListener(e -> dismissDialog(true));
      m_buttons.add(cancel);
    }
  }

  public void setContent(JComponent content) {
    if (m_content != null) {
      getContentPane().remove(m_content);
    }
    m_content = content;
    getContentPane().add(content, BorderLayout.CENTER);
  }

  public void setDialogHeader(DialogHeader header) {
    if (m_header != null) {
      getContentPane().remove(m_header);
    }
    m_header = header;
    getContentPane().add(header, BorderLayout.NORTH);
  }

  public void setOKButtonEnabled(boolean enabled) {
    m_ok.setEnabled(enabled);
  }

  public void addCustomButton(JButton button) {
    m_custom.add(button);
  }

  public void setCenterOver(Component component) {
    m_centerOver = component;
  }

  public void setPreferredSize(int width, int height) {
    setPreferredSize(new Dimension(width, height));
  }

  public boolean isOked() {
    return m_oked;
  }

  /**
   * Closes the dialog as if OK (cancelled false) or Cancel was pressed, without the checks of
   * {@link #dismissDialog}.
   */
  public void closeDialog(boolean cancelled) {
    m_oked = !cancelled;
    setVisible(false);
    dispose();
  }

  /**
   * Called when a button is pressed or the window is closed; subclasses may check the content
   * and return without calling super to keep the dialog open.
   */
  protected void dismissDialog(boolean cancelled) {
    closeDialog(cancelled);
  }

  /**
   * Shows the dialog modally and returns true if it was closed with OK.
   */
  public boolean runDialog() {
    m_oked = false;
    pack();
    setLocationRelativeTo(m_centerOver != null ? m_centerOver : getOwner());
    setVisible(true);
    return m_oked;
  }
}
