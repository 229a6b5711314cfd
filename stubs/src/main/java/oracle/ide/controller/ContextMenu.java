/* Stand-in for the host IDE's context menu (oracle.ide.controller), written from this project's calls: a popup menu for a
   context; its listeners add their items when it is about to show, ordered by section. */
package oracle.ide.controller;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import oracle.ide.Context;

public class ContextMenu {
  private final Context mContext;
  private final List<ContextMenuListener> mListeners = new CopyOnWriteArrayList<ContextMenuListener>();
  private final List<Float> mSections = new ArrayList<Float>();
  private final JPopupMenu mPopup = new JPopupMenu();

  public ContextMenu(Context context) {
    mContext = context;
  }

  public Context getContext() {
    return mContext;
  }

  public void addContextMenuListener(ContextMenuListener listener) {
    mListeners.add(listener);
  }

  public JMenuItem createMenuItem(IdeAction action) {
    action.updateAction(mContext);
    return new JMenuItem(action);
  }

  public void add(JMenuItem item, float section) {
    int i = 0;
    while (i < mSections.size() && mSections.get(i) <= section) {
      i++;
    }
    mSections.add(i, section);
    mPopup.insert(item, i);
  }

  /** Lets the listeners fill the menu, then shows it. */
  public void show(Component invoker, int x, int y) {
    mPopup.removeAll();
    mSections.clear();
    for (ContextMenuListener l : mListeners) {
      l.menuWillShow(this);
    }
    mPopup.show(invoker, x, y);
  }
}
