/* Stand-in for the host IDE's ctrl-click browse plugin (oracle.ide.ceditor), written from this project's calls: with Ctrl held,
   the identifier under the mouse that the subclass names is underlined; a Ctrl-click puts the caret there and asks the subclass
   to go to the declaration. */
package oracle.ide.ceditor;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;

import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.EditorProperties;
import oracle.javatools.editor.highlight.HighlightLayer;
import oracle.javatools.editor.highlight.HighlightStyle;
import oracle.javatools.editor.language.NumberRange;
import oracle.javatools.editor.plugins.EditorPlugin;

public abstract class AbstractBrowseClickPlugin implements EditorPlugin {
  private static final HighlightStyle STYLE =
    EditorProperties.getProperties().getHighlightRegistry().createStyle("browse-click-style", "Browse Click", true, 60, 4,
                                                                        Color.blue);
  private BasicEditorPane mPane;
  private HighlightLayer mLayer;

  public void install(BasicEditorPane pane) {
    mPane = pane;
    mLayer = pane.createHighlightLayer();
    pane.addMouseListener(mMouseListener);
    pane.addMouseMotionListener(mMouseListener);
  }

  public void deinstall(BasicEditorPane pane) {
    pane.removeMouseListener(mMouseListener);
    pane.removeMouseMotionListener(mMouseListener);
    mLayer.removeAllHighlights();
    mPane = null;
  }

  public void propertyChange(PropertyChangeEvent event) {
  }

  public BasicEditorPane getEditorPane() {
    return mPane;
  }

  /** The range of the identifier at the offset that can be browsed, or null. */
  protected abstract NumberRange getIdentifierAtOffset(int offset);

  /** Goes to the declaration of the identifier at the caret. */
  protected abstract void performDeclarationClick(Point point);

  private void clear() {
    mLayer.removeAllHighlights();
    mPane.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
  }

  private final MouseAdapter mMouseListener = new MouseAdapter() {
    public void mouseMoved(MouseEvent e) {
      if (mPane == null) {
        return;
      }
      clear();
      if (e.isControlDown()) {
        NumberRange range = getIdentifierAtOffset(mPane.viewToModel(e.getPoint()));
        if (range != null) {
          mLayer.addHighlight(STYLE, range.start, range.end);
          mPane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
      }
    }

    public void mouseClicked(MouseEvent e) {
      if (mPane != null && e.isControlDown() && e.getButton() == MouseEvent.BUTTON1) {
        clear();
        mPane.setCaretPosition(mPane.viewToModel(e.getPoint()));
        performDeclarationClick(e.getPoint());
      }
    }
  };
}
