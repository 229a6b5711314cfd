package oracle.xquery.mapper.core.ui.mapper.refactor.apply;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.CommonUtils;

/**
 * The outcome of a refactoring,
 * which consists of one or more text file changes
 *
 */
public class RefactoringResult {
    
    private URI docURI_;
    private List<CodeChange> codeChanges_;
    private List<Integer> dependantsLineNumbers_;
    /**
     * Stays null until setProblems is called.
     */
    private Collection problems_;
    
    
    public RefactoringResult(URI docUri, List<CodeChange> changes) {
        docURI_ = docUri;
        codeChanges_ = changes;
    }
    
    /**
     * The line-number list is kept by reference, not copied; the two-argument constructor leaves
     * it null.
     */
    public RefactoringResult(URI docUri, List<CodeChange> changes, List<Integer> dependantsLineNumbers) {
        this(docUri, changes);
        dependantsLineNumbers_ = dependantsLineNumbers;
    }
    
    public URI getDocumentURI() {
        return docURI_;
    }
    
    /**
     * @return the refactoring's changes
     */
    public List<CodeChange> getCodeChanges() {
        return codeChanges_;
    }
    
    /**
     * @return the refactoring's line numbers associated with the document, sorted in place.
     * Each depend on the refactoring's code change.
     */
    public List<Integer> getDependantsListNumbers() {
        // Sorting changes the caller's list passed to the constructor in place, and repeated calls
        // sort that same list again; null is returned as is.
        if (dependantsLineNumbers_ != null) {
            Collections.sort(dependantsLineNumbers_);
        }
        return dependantsLineNumbers_;
    }
    
    /**
     * Set the problems found as the result of refactoring
     * @param problems
     */
    public void setProblems(Collection problems) {
        this.problems_ = problems;
    }
    
    /**
     * Get the  problem encountered during the refactoring
     * @return the problems found as the result of the refactoring
     */
    public Collection getProblems() {
        return problems_;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DocUri: ");
        // docURI_ must be non-null here, or toString throws NullPointerException.
        sb.append(docURI_.toASCIIString());
        
        // Null or empty sections are left out, so the output can be just the document URI.
        if (codeChanges_ != null && !codeChanges_.isEmpty()) {
            sb.append("\n");
            sb.append("Code Changes: ").append("\n");
            sb.append(CommonUtils.collectionToStr(codeChanges_, null));
        }
        
        if (dependantsLineNumbers_ != null && !dependantsLineNumbers_.isEmpty()) {
            sb.append("\n");
            sb.append("Dependant Line Numbers: ").append("\n");
            sb.append(CommonUtils.collectionToStr(dependantsLineNumbers_, ", \n"));
        }
        
        if (problems_ != null && !problems_.isEmpty()) {
            sb.append("\n");
            sb.append("Problems: ").append("\n");
            sb.append(CommonUtils.collectionToStr(problems_, ", \n"));
        }
        
        return sb.toString();
    }
}
