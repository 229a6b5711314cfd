package oracle.xquery.mapper.core.ui.mapper.refactor.actions;

import oracle.xquery.mapper.core.ui.mapper.refactor.model.NodeRef;

/**
 * This is xquery mapper refactor action interface with some basic methods.
 */
public interface RefactorAction {
    /**
     * Values returned by getKind. AbstractRefactorAction's default of -1 lies outside this set.
     */
    static final short FILE                                    = 0;

    static final short FUNCTION                                = 1;

    static final short FILE_GLOBAL_PREFIX                      = 2;

    static final short APPLICATION_GLOBAL_PREFIX_FOR_NSURI     = 3;

    static final short FILE_ROLE_NAME                          = 4;

    /**
     * Returns the type of this refactoring action
     */
    short getKind();

    /**
     * Returns underlying NodeRef.
     */
    NodeRef getRef();
}
