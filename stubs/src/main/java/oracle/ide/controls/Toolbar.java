/* Stand-in for the host IDE's toolbar (oracle.ide.controls.Toolbar), written from this project's calls. Its items run on
   in as many rows as its width takes, so that each stays on screen in a narrow view. */
package oracle.ide.controls;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * The IDE's toolbar.
 */
public class Toolbar extends JToolBar {
  public Toolbar() {
    setFloatable(false);
    setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0) {
      public Dimension preferredLayoutSize(Container target) {
        return rowsSize();
      }

      public Dimension minimumLayoutSize(Container target) {
        return rowsSize();
      }
    });
  }

  /** Marks the toolbar as the primary one of its view; no effect here. */
  public void forcePrimaryViewToolbar(boolean primary) {
  }

  /**
   * A new width may change the number of rows, and with it the height the toolbar asks for. It is revalidated after the
   * layout that resized it, which would take a revalidation during it as done.
   */
  public void setBounds(int x, int y, int width, int height) {
    boolean resized = width != getWidth();
    super.setBounds(x, y, width, height);
    if (resized && getPreferredSize().height != height) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          revalidate();
        }
      });
    }
  }

  /** The size of the rows the items take at the toolbar's width; one row while it has none. */
  private Dimension rowsSize() {
    Insets insets = getInsets();
    int room = getWidth() > 0 ? getWidth() - insets.left - insets.right : Integer.MAX_VALUE;
    int width = 0;
    int height = 0;
    int rowWidth = 0;
    int rowHeight = 0;
    for (Component c : getComponents()) {
      if (c.isVisible()) {
        Dimension d = c.getPreferredSize();
        if (rowWidth > 0 && rowWidth + d.width > room) {
          height += rowHeight;
          rowWidth = 0;
          rowHeight = 0;
        }
        rowWidth += d.width;
        rowHeight = Math.max(rowHeight, d.height);
        width = Math.max(width, rowWidth);
      }
    }
    return new Dimension(width + insets.left + insets.right, height + rowHeight + insets.top + insets.bottom);
  }
}
