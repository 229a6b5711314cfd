package oracle.xquery.mapper.core.ui.mapper.refactor.apply;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import oracle.xquery.mapper.core.ui.mapper.refactor.actions.RefactorAction;

/**
 * Represents a refactoring operation (rename a function, change one of the function's
 * parameter types, use a new namespace prefix, etc.).
 *
 */
public interface Refactorer {
    /**
     * Perform this refactoring operation.
     * @param localRootRefs the nodes that make up the project being refactored.
     * @param refactoringContexts a set of RefactoringContexts 
     * @return a list of RefactoringResult objects
     * @throws CannotRefactorException if the refactoring cannot be performed
     *         with respect to the given files.
     */
    public List refactor(Collection localRootRefs, Set refactoringContexts) throws CannotRefactorException;
    
    /**
     * Get the refactoring action.
     * @return the refactoring action
     */
    public RefactorAction getAction();
}
