/*
 * Collects the severity-tagged statuses gathered while checking whether a refactoring can go
 * ahead, so that several checks can be combined into one result. Each instance starts with the
 * single status built by its constructor and grows only through merge, which appends another
 * instance's entries. The queries then scan the list in insertion order to report the highest
 * severity, whether any entry reaches error, or the first message at a given level.
 */
package oracle.xquery.mapper.core.ui.mapper.refactor.apply;

import java.util.ArrayList;
import java.util.List;

import oracle.xquery.mapper.core.common.util.FcStatus;

/**
 * Contains the information gathered during qualifying a refactoring.
 */
public class RefactoringStatus {
    
    /**
     * Always holds at least the constructor's entry, and keeps insertion order, which
     * getMessageMatchingSeverity relies on to pick the first match.
     */
    private List<FcStatus> _statusList = new ArrayList<FcStatus>();
    
    public static RefactoringStatus createWarningStatus(String message) {
        return new RefactoringStatus(FcStatus.Severity.warning, message);
    }
    
    public static RefactoringStatus createErrorStatus(String message) {
        return new RefactoringStatus(FcStatus.Severity.error, message);
    }
    
    public static RefactoringStatus createFatalErrorStatus(String message) {
        return new RefactoringStatus(FcStatus.Severity.fatal, message);
    } 

    /**
     * The default is one ok entry with a null message, so merging it into another status adds
     * nothing above ok.
     */
    public RefactoringStatus() {
        this(FcStatus.Severity.ok, null);
    }
    
    public RefactoringStatus(FcStatus.Severity severity, String message) {
        FcStatus status = new FcStatus(severity, message);
        _statusList.add(status);
    }
    
    /**
     * Merge the input status into this status.
     */
    public void merge(RefactoringStatus status) {
        // Appends the other status's entries after this one's and leaves the other instance
        // unchanged.
        _statusList.addAll(status._statusList);
    }

    /**
     * Retrieve the max severity of all the statuses.
     */
    public FcStatus.Severity getSeverity() {
        // Starting at ok means a list of only ok entries reports ok, while a list holding a
        // warning and an error reports error.
        FcStatus.Severity maxSeverity = FcStatus.Severity.ok;
        
        for (FcStatus status : _statusList) {
            if (status.getSeverity().compareTo(maxSeverity) > 0) {
               maxSeverity = status.getSeverity();
            }
        }
        
        return maxSeverity;
    }
  
    /**
     * Determine if there are any error statuses.
     */
    public boolean hasError() {
        for (FcStatus status : _statusList) {
            if (status.getSeverity().compareTo(FcStatus.Severity.error) >= 0) {
               return true;
            }
        }
        
        return false;
    }
    
    /**
     * Return the message of the first status containing the target severity. 
     */
    public String getMessageMatchingSeverity(FcStatus.Severity targetSeverity) {
        for (FcStatus status : _statusList) {
            // Matches at or above the target rather than exactly it, so asking for warning on a
            // list of [ok, error] returns the error's message.
            if (status.getSeverity().compareTo(targetSeverity) >= 0) {
               return status.getMessage();
            }
        }
        
        return null;
    }
}
