package oracle.xquery.mapper.core.ui.mapper.selection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.impl.XQueryModelChangeAdapter;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperGraphicalView;

/**
 * Maintains and manages the selection of mapper objects in the UI.
 */

public class FcMapperSelectionManager {


    /**
     * A null view, or one without a mapper or XQuery model, is accepted, but no listener is
     * registered, so selections then survive model updates.
     */
    public FcMapperSelectionManager(FcMapperGraphicalView view) {
        m_mapperView = view;

        if (m_mapperView != null &&
            m_mapperView.getMapperModel() != null &&
            m_mapperView.getMapperModel().getXQueryModel() != null) {
            // Any XQuery model update clears every selection in the model and notifies listeners,
            // even while not listening. The metadata map is left intact, so getSelectionState
            // still reports the prior selections.
            m_mapperView.getMapperModel().getXQueryModel().addListener(new XQueryModelChangeAdapter() {
                    public void modelUpdate() {
                        FcMapperSelectionManager.this.removeAllSelections();
                    }
                });
        }
    }


    /**
     * Sets the selection of the UI component represented by
     * the <code>ISelectable</code> <code>select</code>. If
     * <code>append</code> is true, <code>select</code> is appended
     * to the list of current selections. If <code>append</code> is
     * false, a new selection set containing only <code>select</code>
     * is configured. Selections of a different type than the type of
     * <code>select</code> are always cleared.
     * @param select the <code>ISelectable</code> to be selected
     * @param append indicates whether <code>select</code> is appended
     * to the current selection
     */
    public void setSelection(ISelectable select, boolean append) {
        // While not listening the call is ignored entirely. select must not be null.
        if (!m_isListening) return;
        // remove all selections that are not from select.getSelectionType()
        for (ISelectable.Type t : ISelectable.Type.values()) {
            if (t != select.getSelectionType()) {
                // These removals do not notify. Notification comes from the model call below, and
                // only if that call clears or adds something.
                m_selectionModel.removeSelectionsOfType(t);
                m_selectionMetadata.remove(t);
            }
        }

        // With append false the model clears every type and notifies, then adds select, so
        // listeners hear two events.
        m_selectionModel.setSelection(select, true, append);

        if (m_selectionMetadata.get(select.getSelectionType()) == null) {
            m_selectionMetadata.put(select.getSelectionType(), new ArrayList<ISelectionMetadata>());
        }
        // A non-appending call leaves this type with only the metadata added below.
        if (!append) {
            m_selectionMetadata.get(select.getSelectionType()).clear();
        }
        // Like the model, this list skips duplicates: appending an already selected item
        // does not add its metadata a second time.
        if (!m_selectionMetadata.get(select.getSelectionType()).contains(select.getSelectionMetadata())) {
            m_selectionMetadata.get(select.getSelectionType()).add(select.getSelectionMetadata());
        }
    }


    /**
     * Bypasses the listening flag, always notifies listeners, and leaves the metadata map
     * untouched.
     */
    public void removeAllSelections() {
        m_selectionModel.removeAllSelections(true);
    }


    /**
     * Removes any internal state that is maintained for selections.
     */
    public void resetSelectionStates() {
        if (!m_isListening) return;
        // Only the metadata goes; the model's selections and listeners are unchanged.
        m_selectionMetadata.clear();
    }

    /**
     * Removes <code>select</code> from the selection model.
     * @param select the <code>ISelectable</code> to remove
     */
    public void removeSelection(ISelectable select) {
        if (!m_isListening) return;
        // Listeners are notified only if select was actually selected.
        m_selectionModel.unsetSelection(select, true);

        if (m_selectionMetadata.get(select.getSelectionType()) != null) {
            // List.remove drops only the first entry equal to the metadata. An emptied list stays
            // in the map.
            m_selectionMetadata.get(select.getSelectionType()).remove(select.getSelectionMetadata());
        }
    }


    /**
     * Adds <code>lis</code> as a listener for selection changes in the UI.
     * @param lis the listener
     */
    public void addSelectionListener(FcMapperSelectionModel.MapperViewSelectionListener lis) {
        m_selectionModel.addSelectionListener(lis);
    }


    /**
     * Removes <code>lis</code> from the list of listeners for selection changes in
     * the UI.
     * @param lis the listener
     */
    public void removeSelectionListener(FcMapperSelectionModel.MapperViewSelectionListener lis) {
        m_selectionModel.removeSelectionListener(lis);
    }


    /**
     * Removes all listeners.
     */
    public void clearListeners() {
        m_selectionModel.removeAllListeners();
    }


    /**
     * Returns the list of <code>ISelectable</code>s that are currently selected.
     * @return the list of <code>ISelectable</code>s that are currently selected.
     */
    public List<ISelectable> getCurrentSelections() {
        return m_selectionModel.getSelection();
    }


    /**
     * Returns only <code>ISelectionMetadata</code>. These values can be
     * used to create new <code>ISelectable</code>s on new UI components.
     * @return <code>ISelectionMetadata</code>s
     */
    public List<ISelectionMetadata> getSelectionState() {
        List<ISelectionMetadata> selections = new ArrayList<>();
        // Flattened copy of all types. Type order follows HashMap iteration and is not stable.
        for (ArrayList<ISelectionMetadata> selectionsOfType : m_selectionMetadata.values()) {
            selections.addAll(selectionsOfType);
        }
        return selections;
    }


    /**
     * Returns a list of <code>ISelectionMetadata</code> whos
     * type is <code>type</code>
     * @param type the selection type in question
     * @return a list of <code>ISelectionMetadata</code> whos
     * type is <code>type</code>
     */
    public List<ISelectionMetadata> getSelectionStateOfType(ISelectable.Type type) {
        // Returns the live internal list, so changes by the caller alter the stored state. Null
        // when no selection of that type has been made since it was last cleared.
        return m_selectionMetadata.get(type);
    }


    /**
     * Helper method to return the <code>IXQueryModel</code>.
     * @return the <code>IXQueryModel</code>
     */
    public IXQueryModel getXQueryModel() {
        // The view must be non-null here, unlike in the constructor.
        return (m_mapperView.getMapperModel() == null) ? null : m_mapperView.getMapperModel().getXQueryModel();
    }


    public FcMapperGraphicalView getGraphicalView() {
        return m_mapperView;
    }


    /**
     * False makes setSelection, removeSelection and resetSelectionStates no-ops.
     * removeAllSelections and listener registration still act.
     */
    public void setListening(boolean val) {
        m_isListening = val;
    }


    /**
     * Indicates whether or not the selection manager is responding to
     * UI selection changes.
     */
    private boolean m_isListening  = true;

    /**
     * Metadata of the current selections, keyed by selection type.
     */
    private Map<ISelectable.Type, ArrayList<ISelectionMetadata>> m_selectionMetadata  = new HashMap<>();

    /**
     * The active view.
     */
    private FcMapperGraphicalView m_mapperView;

    /**
     * The contained selection model.
     */
    private FcMapperSelectionModel m_selectionModel = new FcMapperSelectionModel();

}
