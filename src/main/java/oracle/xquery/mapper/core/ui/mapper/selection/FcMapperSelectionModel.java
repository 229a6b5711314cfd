package oracle.xquery.mapper.core.ui.mapper.selection;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps selected items grouped by selection type. Each list is free of duplicates as judged by
 * ISelectable.equals.
 */
public class FcMapperSelectionModel {


    public FcMapperSelectionModel() {
        super();
    }


    /**
     * Sets the selection of the UI component represented by
     * the <code>ISelectable</code> <code>node</code>. If
     * <code>append</code> is true, <code>node</code> is appended
     * to the list of current selections. If <code>append</code> is
     * false, all current selections are cleared and a new selection
     * set containing only <code>node</code> is configured.
     * @param node the <code>ISelectable</code> to be selected
     * @param notify whether listeners are notified of changes
     * @param append indicates whether <code>node</code> is appended
     * to the current selection
     */
    void setSelection(ISelectable node, boolean notify, boolean append) {
        // Appending keeps selections of other types too; filtering by type is left to the manager.
        if (append) {
            addToSelection(node, notify);
        }
        else {
            // Clearing notifies even when nothing was selected.
            removeAllSelections(notify);
            addToSelection(node, notify);
        }
    }


    void unsetSelection(ISelectable node, boolean notify) {
        // No list for this type means nothing to remove and no notification.
        if (m_selections.get(node.getSelectionType()) == null) {
            return;
        }
        if (m_selections.get(node.getSelectionType()).contains(node)) {
            // An emptied list is kept in the map rather than removed.
            m_selections.get(node.getSelectionType()).remove(node);
            if (notify) {
                notifySelectionChanged();
            }
        }
    }


    boolean isSelected(ISelectable node) {
        ArrayList<ISelectable> selectionsOfType = m_selections.get(node.getSelectionType());
        return selectionsOfType != null && selectionsOfType.contains(node);
    }


    /**
     * New list per call, grouped by type. Type order follows HashMap iteration.
     */
    List<ISelectable> getSelection() {
        List<ISelectable> selections = new ArrayList<>();
        for (ArrayList<ISelectable> selectionsOfType : m_selections.values()) {
            selections.addAll(selectionsOfType);
        }
        return selections;
    }


    void removeSelectionsOfType(ISelectable.Type type) {
        // Drops the type without notifying; callers notify if needed.
        m_selections.remove(type);
    }


    void removeAllSelections(boolean notify) {
        m_selections.clear();
        // Fires even when the map was already empty.
        if (notify) {
            notifySelectionChanged();
        }
    }


    synchronized void addSelectionListener(MapperViewSelectionListener listener) {
        listeners.add(listener);
    }


    synchronized void removeSelectionListener(MapperViewSelectionListener listener) {
        listeners.remove(listener);
    }


    synchronized void removeAllListeners() {
        listeners.clear();
    }


    /**
     * Listeners run while this lock is held and the list is iterated directly, so a listener must
     * not add or remove listeners from selectionChanged.
     */
    private synchronized void notifySelectionChanged() {
        MapperViewSelectionEvent event = new MapperViewSelectionEvent();

        for (Object item : listeners) {
            MapperViewSelectionListener listener = (MapperViewSelectionListener) item;
            listener.selectionChanged(event);
        }
    }


    private void addToSelection(ISelectable node, boolean notify) {
        if (m_selections.get(node.getSelectionType()) == null) {
            m_selections.put(node.getSelectionType(), new ArrayList<ISelectable>());
        }
        // A node that is already selected is ignored without notifying.
        if (!m_selections.get(node.getSelectionType()).contains(node)) {
            m_selections.get(node.getSelectionType()).add(node);
            if (notify) {
                notifySelectionChanged();
            }
        }
    }

    /**
     * The listener
     */
    public interface MapperViewSelectionListener {
        public void selectionChanged(MapperViewSelectionEvent event);
    }


    /**
     * getSelection reads the model when called, not when the event was built, so a listener sees
     * any later changes.
     */
    public class MapperViewSelectionEvent  extends EventObject {

        public MapperViewSelectionEvent() {
            super(FcMapperSelectionModel.this);
        }

        public List getSelection() {
            return FcMapperSelectionModel.this.getSelection();
        }
    }

    /**
     * Stores selectin information. The key is is an ISelectable.Type,
     * which is another way of saying what kind of selection it is/
     * The reason this is stored in this way is so that and kind of
     * selection information can co-exist.
     * <br><br> For example, you might
     * have a link or node and a scope and want both to be selected at the
     * same time. The node or link will be stored under one key, while
     * the scope will be stored under another key. This way, they can
     * both be returned.
     */
    private Map<ISelectable.Type, ArrayList<ISelectable>> m_selections = new HashMap<>();

    /**
     * Listening for selection changes.
     */
    private List<MapperViewSelectionListener> listeners = new ArrayList();
}
