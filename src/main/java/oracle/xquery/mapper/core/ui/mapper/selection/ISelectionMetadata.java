/*
 * Describes a recorded selection; getType names its ISelectable selection kind.
 */
package oracle.xquery.mapper.core.ui.mapper.selection;

public interface ISelectionMetadata {

    public ISelectable.Type getType();
}
