/*
 * Records how two namespace contexts differ, as a list of added declarations and a list of deleted
 * ones. The constructor wraps each list in an unmodifiable view, so the lists cannot be changed
 * through the getters. Later changes to the caller's lists still show through, and a null list
 * makes the constructor throw.
 */
package oracle.xquery.mapper.core.common.namespace;

import java.util.Collections;
import java.util.List;

/**
 * <P>
 * This class is an attempt to persist difference between static and dynamic
 * contexts.
 * 
 */
public class NsContextDifference {

    private List<? extends NsDeclDescriptor> mAddedPrefixes;
    private List<? extends NsDeclDescriptor> mDeletedPrefixes;

    public NsContextDifference(List<? extends NsDeclDescriptor> addedPrefixes, List<? extends NsDeclDescriptor> deletedPrefixes) {
        mAddedPrefixes = Collections.unmodifiableList(addedPrefixes);
        mDeletedPrefixes = Collections.unmodifiableList(deletedPrefixes);
    }

    public List<? extends NsDeclDescriptor> getAddedPrefixes() {
        return mAddedPrefixes;
    }

    public List<? extends NsDeclDescriptor>  getDeletedPrefixes() {
        return mDeletedPrefixes;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("\nAdded: ").append(mAddedPrefixes)
                .append("\n").append("Deleted: ").append(mDeletedPrefixes).toString();
    }
}
