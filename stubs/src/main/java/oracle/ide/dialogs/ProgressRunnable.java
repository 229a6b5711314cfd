/* Stand-in for the host IDE's progress dialog task (oracle.ide.dialogs.ProgressRunnable), written from this project's calls. */
package oracle.ide.dialogs;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Runs {@link #doWork()} on a worker thread. When called on the event thread with a display, a
 * modal progress dialog (message, and a Cancel button if cancelable) shows once the work takes
 * longer than {@link #getProgressShowDelay()} ms; Cancel calls {@link #doCancel()}.
 */
public abstract class ProgressRunnable {
  private String m_title = "";
  private String m_message = "";
  private boolean m_cancelable;
  private volatile boolean m_cancelled;
  private Thread m_worker;

  protected abstract Object doWork() throws Exception;

  protected int getProgressShowDelay() {
    return 500;
  }

  /** Interrupts the worker thread. */
  protected void doCancel() {
    m_cancelled = true;
    if (m_worker != null) {
      m_worker.interrupt();
    }
  }

  public void setTitle(String title) {
    m_title = title;
  }

  public void setMessage(String message) {
    m_message = message;
  }

  public void setCancelable(boolean cancelable) {
    m_cancelable = cancelable;
  }

  /**
   * Runs the work and waits for it, or until it is cancelled; returns its result (null after a
   * cancel). A failure of the work (other than after a cancel) is rethrown wrapped in a
   * RuntimeException.
   */
  public Object start(boolean modal) {
    final Object[] result = new Object[1];
    final Throwable[] error = new Throwable[1];
    m_cancelled = false;
    m_worker = new Thread(new Runnable() {
      public void run() {
        try {
          result[0] = doWork();
        } catch (Throwable t) {
          error[0] = t;
        }
      }
    }, "ProgressRunnable: " + m_title);
    // a cancelled work is left to end by itself, so it must not keep the VM alive
    m_worker.setDaemon(true);
    m_worker.start();
    try {
      m_worker.join(Math.max(1, getProgressShowDelay()));
      if (m_worker.isAlive() && !GraphicsEnvironment.isHeadless() && SwingUtilities.isEventDispatchThread()) {
        showDialog();
      }
      while (m_worker.isAlive() && !m_cancelled) {
        m_worker.join(100);
      }
    } catch (InterruptedException e) {
      doCancel();
    }
    if (error[0] != null && !m_cancelled) {
      throw new RuntimeException(error[0]);
    }
    return result[0];
  }

  private void showDialog() {
    final JDialog dialog = new JDialog((java.awt.Window)null, m_title, JDialog.ModalityType.APPLICATION_MODAL);
    JPanel panel = new JPanel(new BorderLayout(10, 10));
    panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    panel.add(new JLabel(m_message), BorderLayout.CENTER);
    if (m_cancelable) {
      JButton cancel = new JButton("Cancel");
      cancel.addActionListener(e -> doCancel());
      panel.add(cancel, BorderLayout.SOUTH);
    }
    dialog.add(panel);
    dialog.pack();
    dialog.setLocationRelativeTo(null);
    Timer timer = new Timer(100, e -> {
      if (!m_worker.isAlive() || m_cancelled) {
        dialog.dispose();
      }
    });
    timer.start();
    dialog.setVisible(true);
    timer.stop();
  }
}
