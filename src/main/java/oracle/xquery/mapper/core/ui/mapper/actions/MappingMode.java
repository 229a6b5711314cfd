package oracle.xquery.mapper.core.ui.mapper.actions;

/**
 * Mode to control whether to overwrite existing mapping.
 */
public enum MappingMode {

    /**
     * Copy children of source node over target node children.
     */
    COPY_VALUES,

    /**
     * Replace target node children with source node children.
     */
    OVERWRITE,

    /**
     * Add source node as a new child to target node.
     */
    ADD_AS_CHILD;

}
