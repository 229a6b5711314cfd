/* Stand-in for the host IDE's highlight layer (oracle.javatools.editor.highlight), written from this project's calls:
   highlights kept on the pane's Swing highlighter, so they follow edits, and drawn in their style's colour. */
package oracle.javatools.editor.highlight;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

public class HighlightLayer {
  private final JTextComponent mPane;
  private final List<Object> mTags = new ArrayList<Object>();

  public HighlightLayer(JTextComponent pane) {
    mPane = pane;
  }

  public synchronized void addHighlight(HighlightStyle style, int startOffset, int endOffset) {
    int length = mPane.getDocument().getLength();
    int start = Math.max(0, Math.min(startOffset, length));
    int end = Math.max(start, Math.min(endOffset, length));
    try {
      mTags.add(mPane.getHighlighter().addHighlight(start, end, new Painter(style)));
    } catch (BadLocationException e) {
      // out of the document: not shown
    }
  }

  public synchronized void removeAllHighlights() {
    for (Object tag : mTags) {
      mPane.getHighlighter().removeHighlight(tag);
    }
    mTags.clear();
  }

  /** Draws a wavy underline, or a background when the style is no underline. */
  public static class Painter extends DefaultHighlighter.DefaultHighlightPainter {
    private final HighlightStyle mStyle;

    Painter(HighlightStyle style) {
      super(style.getColor());
      mStyle = style;
    }

    public HighlightStyle getStyle() {
      return mStyle;
    }

    public Shape paintLayer(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent c, View view) {
      if (!mStyle.isUnderline()) {
        return super.paintLayer(g, offs0, offs1, bounds, c, view);
      }
      try {
        Shape shape = view.modelToView(offs0, javax.swing.text.Position.Bias.Forward, offs1,
                                       javax.swing.text.Position.Bias.Backward, bounds);
        Rectangle r = shape instanceof Rectangle ? (Rectangle)shape : shape.getBounds();
        g.setColor(mStyle.getColor());
        int y = r.y + r.height - 2;
        for (int x = r.x; x < r.x + Math.max(r.width, 4); x += 4) {
          g.drawLine(x, y, x + 2, y + 2);
          g.drawLine(x + 2, y + 2, x + 4, y);
        }
        return r;
      } catch (BadLocationException e) {
        return null;
      }
    }
  }
}
