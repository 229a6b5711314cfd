/* Stand-in for the host IDE's read-only list model (oracle.javatools.editor.insight), written from this project's calls. */
package oracle.javatools.editor.insight;

import javax.swing.AbstractListModel;

public class ReadOnlyListModel extends AbstractListModel {
  private final Object[] mItems;

  public ReadOnlyListModel(Object[] items) {
    mItems = items == null ? new Object[0] : items;
  }

  public int getSize() {
    return mItems.length;
  }

  public Object getElementAt(int index) {
    return mItems[index];
  }
}
