package oracle.xquery.mapper.core.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.xquery.mapper.core.source.ISourceEditModel;

/**
 * One edit of the query source: the text in [start, end) is replaced with the new code. start ==
 * end inserts, and a null or empty new code deletes. The offsets of every change in a list refer
 * to the text before any of them is applied, so a list can be built in any order; execute applies
 * it as one edit session and records the replaced text, which undo puts back.
 */
public class CodeChange {

    private final int m_start;
    private final int m_end;
    private final String m_newCode;
    private boolean m_isNamespace;
    /**
     * The text that execute replaced, null while the change is not applied.
     */
    private String m_oldCode;

    public CodeChange(int start, int end, String newCode) {
        m_start = start;
        m_end = end;
        m_newCode = (newCode == null) ? "" : newCode;
    }

    /**
     * The flag is passed only by the indent shifting code, always false. Every change is applied
     * alike, so it is not kept.
     */
    public CodeChange(int start, int end, String newCode, boolean flag) {
        this(start, end, newCode);
    }

    public CodeChange(Scope scope, String newCode) {
        this(scope.getStart(), scope.getEnd(), newCode);
    }

    public int getStart() {
        return m_start;
    }

    public int getEnd() {
        return m_end;
    }

    public String getNewCode() {
        return m_newCode;
    }

    public boolean isValid() {
        return m_start >= 0 && m_end >= m_start;
    }

    /**
     * Namespace declaration changes travel along with the change they serve.
     */
    public boolean isNamespace() {
        return m_isNamespace;
    }

    public void setIsNamespace(boolean isNamespace) {
        m_isNamespace = isNamespace;
    }

    /**
     * Applies the changes to the source, from the highest offset down, so that the offsets of the
     * changes still to come stay valid. Changes at the same offset keep their list order in the
     * text. An edit session is opened and closed around the edits unless the caller holds one.
     * Returns false, with the source unchanged, when a change is invalid, overlaps another or
     * cannot be applied.
     */
    public static boolean execute(List<CodeChange> changes, ISourceEditModel<?> source) {
        List<CodeChange> ordered = applicationOrder(changes);
        CodeChange previous = null;
        for (CodeChange change : ordered) {
            if (!change.isValid() || (previous != null && change.m_end > previous.m_start)) {
                return false;
            }
            previous = change;
        }
        boolean ownSession = !source.hasEditSession();
        List<CodeChange> applied = new ArrayList<CodeChange>();
        try {
            if (ownSession) {
                source.startEditSession();
            }
            try {
                for (CodeChange change : ordered) {
                    change.m_oldCode = source.getText(change.m_start, change.m_end - change.m_start);
                    change.apply(source, change.m_start, change.m_end - change.m_start, change.m_newCode);
                    applied.add(change);
                }
            } catch (Exception e) {
                Logger.getLogger(CodeChange.class.getName()).log(Level.WARNING, "Cannot apply code changes", e);
                Collections.reverse(applied);
                revert(applied, source);
                return false;
            } finally {
                if (ownSession) {
                    source.endEditSession();
                }
            }
        } catch (Exception e) {
            Logger.getLogger(CodeChange.class.getName()).log(Level.WARNING, "Edit session failed", e);
            return false;
        }
        return true;
    }

    /**
     * Reverts the applied changes of a list that execute applied, restoring the replaced text.
     */
    public static boolean undo(List<CodeChange> changes, ISourceEditModel<?> source) {
        List<CodeChange> ordered = applicationOrder(changes);
        Collections.reverse(ordered);
        boolean ownSession = !source.hasEditSession();
        try {
            if (ownSession) {
                source.startEditSession();
            }
            try {
                return revert(ordered, source);
            } finally {
                if (ownSession) {
                    source.endEditSession();
                }
            }
        } catch (Exception e) {
            Logger.getLogger(CodeChange.class.getName()).log(Level.WARNING, "Edit session failed", e);
            return false;
        }
    }

    /**
     * Copies of the changes, none of them applied.
     */
    public static List<CodeChange> clone(List<CodeChange> changes) {
        List<CodeChange> copies = new ArrayList<CodeChange>(changes.size());
        for (CodeChange change : changes) {
            CodeChange copy = new CodeChange(change.m_start, change.m_end, change.m_newCode);
            copy.m_isNamespace = change.m_isNamespace;
            copies.add(copy);
        }
        return copies;
    }

    /**
     * The changes ordered by start, then end, descending; for equal ranges the later in the list
     * comes first, so that inserts at one offset end up in list order.
     */
    private static List<CodeChange> applicationOrder(List<CodeChange> changes) {
        final List<CodeChange> ordered = new ArrayList<CodeChange>(changes);
        Collections.reverse(ordered);
        // the sort is stable, so equal ranges stay in reversed list order
        Collections.sort(ordered, new Comparator<CodeChange>() {
            public int compare(CodeChange c1, CodeChange c2) {
                if (c1.m_start != c2.m_start) {
                    return c2.m_start - c1.m_start;
                }
                return c2.m_end - c1.m_end;
            }
        });
        return ordered;
    }

    /**
     * Undoes the applied changes in the given order, the reverse of the order they were applied in.
     */
    private static boolean revert(List<CodeChange> changes, ISourceEditModel<?> source) {
        try {
            for (CodeChange change : changes) {
                if (change.m_oldCode != null) {
                    change.apply(source, change.m_start, change.m_newCode.length(), change.m_oldCode);
                    change.m_oldCode = null;
                }
            }
            return true;
        } catch (Exception e) {
            Logger.getLogger(CodeChange.class.getName()).log(Level.WARNING, "Cannot undo code changes", e);
            return false;
        }
    }

    private void apply(ISourceEditModel<?> source, int offset, int length, String text) throws Exception {
        if (length == 0) {
            if (text.length() > 0) {
                source.insert(offset, text);
            }
        } else if (text.length() == 0) {
            source.remove(offset, length);
        } else {
            source.replace(offset, length, text);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CodeChange)) {
            return false;
        }
        CodeChange change = (CodeChange) other;
        return m_start == change.m_start && m_end == change.m_end && m_newCode.equals(change.m_newCode);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * m_start + m_end) + m_newCode.hashCode();
    }

    @Override
    public String toString() {
        return "[" + m_start + ", " + m_end + ") -> \"" + m_newCode + "\"";
    }
}
