/*
 * Immutable record of one change, pairing its kind with the edit model where it happened; models
 * pass it to every SourceModelListener.
 */
package oracle.xquery.mapper.core.source;

/**
 * Specifies the type of source model change.
 *
 */
public class SourceModelChange {

    public enum ChangeType {
        EDIT, ADD, REMOVE
    };

    public SourceModelChange(ChangeType change, ISourceEditModel source) {
        this.change = change;
        this.source = source;
    }

    public ChangeType getChangeType() {
        return change;
    }

    public ISourceEditModel getSource() {
        return source;
    }

    private final ISourceEditModel source;
    private final ChangeType change;
}
