package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.List;

import oracle.xquery.mapper.core.common.util.CodeChange;

/**
 * Represents a network node that supports direct editing.
 */
public interface IDirectEditProvider {
    boolean canDirectEdit();
    /**
     * Returns the code changes for newValue instead of editing the text.
     */
    List<CodeChange> doDirectEdit(String newValue);
}
