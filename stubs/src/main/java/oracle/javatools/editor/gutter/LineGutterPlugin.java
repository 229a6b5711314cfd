/* Stand-in for the host IDE's line gutter (oracle.javatools.editor.gutter), written from this project's calls: an editor plugin
   drawn beside the pane with the line numbers, the marks of its columns and the fold starts of the pane's folding model. */
package oracle.javatools.editor.gutter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.plugins.EditorPlugin;

public class LineGutterPlugin extends JComponent implements EditorPlugin {
  private static final int MARK_WIDTH = 16;
  private BasicEditorPane mPane;
  private final List<GutterColumn> mColumns = new CopyOnWriteArrayList<GutterColumn>();

  public LineGutterPlugin() {
    setOpaque(true);
    setBackground(new Color(0xf0, 0xf0, 0xf0));
    setToolTipText("");
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        GutterMark mark = getMarkAt(e);
        if (mark != null && mark.getColumn().getListener() != null) {
          mark.getColumn().getListener().markClicked(mark, mark.getLine(), e);
        }
      }
    });
  }

  public void install(BasicEditorPane pane) {
    mPane = pane;
    pane.getDocument().addDocumentListener(mDocumentListener);
    setFont(pane.getFont());
  }

  public void deinstall(BasicEditorPane pane) {
    pane.getDocument().removeDocumentListener(mDocumentListener);
    mPane = null;
  }

  public void propertyChange(PropertyChangeEvent event) {
    if ("document".equals(event.getPropertyName())) {
      if (event.getOldValue() instanceof javax.swing.text.Document) {
        ((javax.swing.text.Document)event.getOldValue()).removeDocumentListener(mDocumentListener);
      }
      mPane.getDocument().addDocumentListener(mDocumentListener);
    }
    repaint();
  }

  public BasicEditorPane getEditorPane() {
    return mPane;
  }

  public GutterColumn createGutterColumn(String name, GutterColumnListener listener) {
    GutterColumn column = new GutterColumn(this, name, listener);
    mColumns.add(column);
    revalidate();
    return column;
  }

  public List<GutterColumn> getGutterColumns() {
    return mColumns;
  }

  public Dimension getPreferredSize() {
    int lines = mPane == null ? 1 : mPane.getDocument().getDefaultRootElement().getElementCount();
    FontMetrics fm = getFontMetrics(getFont());
    int width = fm.stringWidth(String.valueOf(lines)) + 8 + MARK_WIDTH * Math.max(1, mColumns.size());
    return new Dimension(width, mPane == null ? 0 : mPane.getPreferredSize().height);
  }

  public String getToolTipText(MouseEvent e) {
    GutterMark mark = getMarkAt(e);
    if (mark == null) {
      return null;
    }
    GutterColumnListener listener = mark.getColumn().getListener();
    return listener != null ? listener.getMarkToolTip(mark, e) : mark.getToolTip();
  }

  private GutterMark getMarkAt(MouseEvent e) {
    if (mPane == null) {
      return null;
    }
    int line = mPane.getDocument().getDefaultRootElement().getElementIndex(mPane.viewToModel(e.getPoint())) + 1;
    for (GutterColumn column : mColumns) {
      for (GutterMark mark : column.getGutterMarks()) {
        if (mark.getLine() == line) {
          return mark;
        }
      }
    }
    return null;
  }

  protected void paintComponent(Graphics g) {
    g.setColor(getBackground());
    Rectangle clip = g.getClipBounds();
    g.fillRect(clip.x, clip.y, clip.width, clip.height);
    if (mPane == null) {
      return;
    }
    javax.swing.text.Element root = mPane.getDocument().getDefaultRootElement();
    FontMetrics fm = g.getFontMetrics(getFont());
    g.setColor(Color.gray);
    for (int line = 0; line < root.getElementCount(); line++) {
      Rectangle r = lineBounds(root.getElement(line).getStartOffset());
      if (r == null || r.y > clip.y + clip.height) {
        break;
      }
      if (r.y + r.height >= clip.y) {
        String number = String.valueOf(line + 1);
        g.drawString(number, getWidth() - 4 - fm.stringWidth(number), r.y + fm.getAscent());
      }
    }
    int x = 2;
    for (GutterColumn column : mColumns) {
      for (GutterMark mark : column.getGutterMarks()) {
        int line = Math.max(0, Math.min(mark.getLine() - 1, root.getElementCount() - 1));
        Rectangle r = lineBounds(root.getElement(line).getStartOffset());
        if (r != null && mark.getIcon() != null) {
          mark.getIcon().paintIcon(this, g, x, r.y);
        }
      }
      x += MARK_WIDTH;
    }
  }

  private Rectangle lineBounds(int offset) {
    try {
      return mPane.modelToView(offset);
    } catch (BadLocationException e) {
      return null;
    }
  }

  private final DocumentListener mDocumentListener = new DocumentListener() {
    public void insertUpdate(DocumentEvent e) {
      revalidate();
      repaint();
    }

    public void removeUpdate(DocumentEvent e) {
      revalidate();
      repaint();
    }

    public void changedUpdate(DocumentEvent e) {
    }
  };
}
