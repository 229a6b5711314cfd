/* Stand-in for the host IDE's search field (oracle.javatools.ui.search.SearchField), written from this project's calls. */
package oracle.javatools.ui.search;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field that asks its listeners to search: Enter searches forward, Shift+Enter backward,
 * and with auto-find every edit searches forward.
 */
public class SearchField extends JPanel {
  public enum Style {
    FIND
  }

  /** The text field, showing a grey prompt while empty. */
  public static class PromptTextField extends JTextField {
    private String m_prompt;

    public void setPrompt(String prompt) {
      m_prompt = prompt;
      repaint();
    }

    protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      if (m_prompt != null && getText().isEmpty() && !hasFocus()) {
        g.setColor(Color.GRAY);
        g.drawString(m_prompt, getInsets().left + 2, getHeight() - getInsets().bottom - 4);
      }
    }
  }

  private final PromptTextField m_field = new PromptTextField();
  private final List<SearchListener> m_listeners = new CopyOnWriteArrayList<SearchListener>();
  private boolean m_autoFind;

  public SearchField() {
    super(new BorderLayout());
    add(m_field, BorderLayout.CENTER);
    m_field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "searchForward");
    m_field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK), "searchBackward");
    m_field.getActionMap().put("searchForward", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        fireSearch(SearchEvent.Direction.FORWARD);
      }
    });
    m_field.getActionMap().put("searchBackward", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        fireSearch(SearchEvent.Direction.BACKWARD);
      }
    });
    m_field.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        changed();
      }

      public void removeUpdate(DocumentEvent e) {
        changed();
      }

      public void changedUpdate(DocumentEvent e) {
      }
    });
  }

  private void changed() {
    m_field.setForeground(null);
    if (m_autoFind) {
      fireSearch(SearchEvent.Direction.FORWARD);
    }
  }

  private void fireSearch(SearchEvent.Direction direction) {
    SearchEvent event = new SearchEvent(this, m_field.getText(), direction);
    for (SearchListener listener : m_listeners) {
      listener.searchPerformed(event);
    }
  }

  public PromptTextField getTextField() {
    return m_field;
  }

  public void setStyle(Style style) {
  }

  public void setAutoFind(boolean autoFind) {
    m_autoFind = autoFind;
  }

  public void addSearchListener(SearchListener listener) {
    m_listeners.add(listener);
  }

  public void clear() {
    m_field.setText("");
  }

  /** Shows that nothing was found (the text turns red until edited). */
  public void showSearchFailed() {
    m_field.setForeground(Color.RED);
  }
}
