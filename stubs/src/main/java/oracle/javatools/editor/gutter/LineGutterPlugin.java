/* Stand-in for the host IDE's line gutter (oracle.javatools.editor.gutter), written from this project's calls: an editor plugin
   drawn beside the pane with the line numbers, the marks of its columns and a box at the start of each block of the pane's
   folding model (a click flips the block's expanded flag). */
package oracle.javatools.editor.gutter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.folding.AbstractCodeFoldingPlugin;
import oracle.javatools.editor.folding.CodeFoldingModel;
import oracle.javatools.editor.folding.FoldingBlock;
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
        Object folding = mPane == null ? null : mPane.getProperty(AbstractCodeFoldingPlugin.FOLDING_MODEL_PROPERTY);
        if (e.getX() >= getWidth() - 10 && folding instanceof CodeFoldingModel) {
          toggleFold(((CodeFoldingModel)folding).getRoot(), mPane.viewToModel(e.getPoint()));
          return;
        }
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
    if (AbstractCodeFoldingPlugin.FOLDING_MODEL_PROPERTY.equals(event.getPropertyName())) {
      if (event.getOldValue() instanceof CodeFoldingModel) {
        ((CodeFoldingModel)event.getOldValue()).removeChangeListener(mFoldingListener);
      }
      if (event.getNewValue() instanceof CodeFoldingModel) {
        ((CodeFoldingModel)event.getNewValue()).addChangeListener(mFoldingListener);
      }
    } else if ("document".equals(event.getPropertyName())) {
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
    int width = fm.stringWidth(String.valueOf(lines)) + 18 + MARK_WIDTH * Math.max(1, mColumns.size());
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
    int first = root.getElementIndex(mPane.viewToModel(new java.awt.Point(0, clip.y)));
    for (int line = Math.max(0, first); line < root.getElementCount(); line++) {
      Rectangle r = lineBounds(root.getElement(line).getStartOffset());
      if (r == null || r.y > clip.y + clip.height) {
        break;
      }
      if (r.y + r.height >= clip.y) {
        String number = String.valueOf(line + 1);
        g.drawString(number, getWidth() - 14 - fm.stringWidth(number), r.y + fm.getAscent());
      }
    }
    Object folding = mPane.getProperty(AbstractCodeFoldingPlugin.FOLDING_MODEL_PROPERTY);
    if (folding instanceof CodeFoldingModel && ((CodeFoldingModel)folding).getRoot() != null) {
      paintFolds(g, ((CodeFoldingModel)folding).getRoot().getChildren());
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

  /** Flips the expanded flag of the block starting on the line of the offset. */
  private void toggleFold(FoldingBlock parent, int offset) {
    javax.swing.text.Element root = mPane.getDocument().getDefaultRootElement();
    for (Iterator i = parent == null ? null : parent.getChildren(); i != null && i.hasNext(); ) {
      FoldingBlock block = (FoldingBlock)i.next();
      if (root.getElementIndex(block.getStartOffset()) == root.getElementIndex(offset)) {
        block.setExpanded(!block.isExpanded());
        repaint();
        return;
      }
      toggleFold(block, offset);
    }
  }

  /** A box with a minus (expanded) or plus (folded) at the start line of each block. */
  private void paintFolds(Graphics g, Iterator blocks) {
    while (blocks.hasNext()) {
      FoldingBlock block = (FoldingBlock)blocks.next();
      Rectangle r = lineBounds(Math.min(block.getStartOffset(), mPane.getDocument().getLength()));
      if (r != null) {
        int x = getWidth() - 9, y = r.y + r.height / 2 - 3;
        g.setColor(Color.gray);
        g.drawRect(x, y, 6, 6);
        g.drawLine(x + 2, y + 3, x + 4, y + 3);
        if (!block.isExpanded()) {
          g.drawLine(x + 3, y + 2, x + 3, y + 4);
        }
      }
      paintFolds(g, block.getChildren());
    }
  }

  private Rectangle lineBounds(int offset) {
    try {
      return mPane.modelToView(offset);
    } catch (BadLocationException e) {
      return null;
    }
  }

  private final ChangeListener mFoldingListener = new ChangeListener() {
    public void stateChanged(ChangeEvent e) {
      repaint();
    }
  };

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
