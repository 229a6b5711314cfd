/* Stand-in for the host IDE's list insight view (oracle.javatools.editor.insight), written from this project's calls: a popup
   list of the matching items below the caret, drawn by the given renderer. */
package oracle.javatools.editor.insight;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

import oracle.javatools.editor.BasicEditorPane;

public class ListInsightView implements InsightView {
  private final JList mList = new JList();
  private final JPopupMenu mPopup = new JPopupMenu();
  private AbstractInsight mInsight;

  public ListInsightView(ListCellRenderer renderer) {
    mList.setCellRenderer(renderer);
    mList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    mList.setVisibleRowCount(10);
    mList.setFocusable(false);
    mList.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2 && mInsight != null) {
          mInsight.completeInsight(getSelectedItem());
        }
      }
    });
    mPopup.setFocusable(false);
    mPopup.add(new JScrollPane(mList));
  }

  public void showInsight(AbstractInsight insight, InsightData data) {
    mInsight = insight;
    Object[] items = data instanceof ListInsightData ? ((ListInsightData)data).getMatchingData() : null;
    if (items == null || items.length == 0) {
      hideInsight();
      return;
    }
    ReadOnlyListModel model = new ReadOnlyListModel(items);
    if (mList.getCellRenderer() instanceof PrototypeCellProvider) {
      try {
        mList.setPrototypeCellValue(((PrototypeCellProvider)mList.getCellRenderer()).getPrototypeCell(mList, model));
      } catch (RuntimeException e) {
        // size from the cells themselves
      }
    }
    mList.setModel(model);
    mList.setSelectedIndex(0);
    BasicEditorPane pane = insight.getEditorPane();
    if (pane.isShowing()) {
      try {
        Rectangle r = pane.modelToView(pane.getCaretPosition());
        mPopup.pack();
        mPopup.show(pane, r.x, r.y + r.height);
      } catch (Exception e) {
        // not shown
      }
    }
  }

  public void hideInsight() {
    mPopup.setVisible(false);
  }

  public boolean isShowing() {
    return mPopup.isVisible();
  }

  public Object getSelectedItem() {
    return mList.getSelectedValue();
  }

  public void moveSelection(int delta) {
    int size = mList.getModel().getSize();
    if (size > 0) {
      int index = Math.max(0, Math.min(size - 1, mList.getSelectedIndex() + delta));
      mList.setSelectedIndex(index);
      mList.ensureIndexIsVisible(index);
    }
  }
}
