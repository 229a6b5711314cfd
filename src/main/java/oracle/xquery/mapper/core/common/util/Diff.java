/*
 * Compares an old list with a new list by equals, ignoring positions. Each old element is paired
 * with the first still-unclaimed equal element of the new list; that pair goes into the updated
 * map as old to new, and an old element left unpaired goes into deleted. A second, independent
 * pass marks new elements as inserted when no unclaimed equal old element is left. A null list is
 * treated as empty. Change collects the three results and renders them as text.
 */
package oracle.xquery.mapper.core.common.util;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import oracle.xquery.mapper.core.mapper.network.nodes.EditorUtility;

/**
 * Keeps references to both lists without copying them, so diff() sees their contents as they are
 * at the time it is called.
 */
public class Diff<T> {

    private List<T> m_old;
    private List<T> m_new;

    public Diff(List<T> old, List<T> neww) {
        m_old = old;
        m_new = neww;
    }

    /**
     * Builds a new Change on each call by nested scans, which costs old size times new size
     * comparisons. Example: old [a, b, a] and new [a, c]. The first pass pairs old a with new a
     * and records b and the second a as deleted. The second pass pairs new a with old a and
     * records c as inserted.
     */
    public Change<T, T> diff() {
        Change<T, T> change = new Change<T, T>();

        // Marks new elements already paired, so one new element can never absorb two equal old
        // elements; surplus duplicates on the old side end up in deleted instead.
        boolean[] newElemsMatched = new boolean[m_new == null ? 0 : m_new.size()];
        if (m_old != null) {
            for (T old : m_old) {
                boolean found = false;
                if (m_new != null) {
                    int newIndex = -1;
                    for (T neww : m_new) {
                        newIndex++;
                        // Calls equals on the old element, so a null element in the old list
                        // throws NullPointerException.
                        if (old.equals(neww) && !newElemsMatched[newIndex]) {
                            found = true;
                            // Keyed by identity, so two equal but distinct old instances each keep
                            // their own entry, each mapped to a different new instance.
                            change.m_updated.put(old, neww);
                            newElemsMatched[newIndex] = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    change.m_deleted.add(old);
                }
            }
        }

        // The matching is redone from the new side with fresh flags. When equals is consistent,
        // the same number of pairs forms in each pass, so updated plus inserted adds up to the
        // size of the new list.
        boolean[] oldElemsMatched = new boolean[m_old == null ? 0 : m_old.size()];
        if (m_new != null) {
            for (T neww : m_new) {
                boolean found = false;
                if (m_old != null) {
                    int oldIndex = -1;
                    for (T old : m_old) {
                        oldIndex++;
                        if (old.equals(neww) && !oldElemsMatched[oldIndex]) {
                            found = true;
                            oldElemsMatched[oldIndex] = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    change.m_inserted.add(neww);
                }
            }
        }


        return change;
    }

    /**
     * The getters hand out the live internal collections, so changes a caller makes to them are
     * visible through this Change.
     */
    public static class Change<T, S> {

        private List<T> m_deleted = new ArrayList<T>();
        /**
         * An IdentityHashMap is used so that equal old elements do not overwrite one another.
         */
        private Map<T, S> m_updated = new IdentityHashMap<T, S>();
        private List<T> m_inserted = new ArrayList<T>();

        public List<T> getDeleted() {
            return m_deleted;
        }

        public List<T> getInserted() {
            return m_inserted;
        }

        public Map<T, S> getUpdated() {
            return m_updated;
        }

         @Override
        public String toString() {
            // Writes non-empty sections only, in the order Inserted, Updated, Deleted, with a
            // blank line between sections. The Updated section lists only the old keys. An empty
            // change renders as an empty string.
            StringBuilder sb = new StringBuilder();
            boolean isFirst = true;

            // Passed to CommonUtils.collectionToStr as the separator, so each entry starts on a
            // new line with EditorUtility.INDENT_WS.
            String delimiter = "\n" + EditorUtility.INDENT_WS;
            if (m_inserted != null && !m_inserted.isEmpty()) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    sb.append("\n").append("\n");
                }
                sb.append("Inserted: ").append(delimiter);
                sb.append(CommonUtils.collectionToStr(m_inserted, delimiter));
            }
            if (m_updated != null && !m_updated.isEmpty()) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    sb.append("\n").append("\n");
                }
                sb.append("Updated : ").append(delimiter);
                sb.append(CommonUtils.collectionToStr(m_updated.keySet(), delimiter));
            }
            if (m_deleted != null && !m_deleted.isEmpty()) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    sb.append("\n").append("\n");
                }
                sb.append("Deleted : ").append(delimiter);
                sb.append(CommonUtils.collectionToStr(m_deleted, delimiter));
            }

            return sb.toString();
        }
    }
}
