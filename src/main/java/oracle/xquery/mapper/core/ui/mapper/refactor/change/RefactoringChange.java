/*
 * Holds the code changes made to one file together with a comment that describes them. toString
 * renders the comment, the file path and the changes as labelled lines.
 */
package oracle.xquery.mapper.core.ui.mapper.refactor.change;

import java.io.File;
import java.util.List;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.CommonUtils;

/**
 * Contains and groups CodeChange objects affected by the refactoring operation under one comment.
 * 
 */
public class RefactoringChange {
    private String _comment;
    private File _changeFile;
    private List<CodeChange> _codeChanges;
    
    /**
     * The list is stored as given rather than copied, so later changes the caller makes to it show
     * through getCodeChanges.
     */
    public RefactoringChange(String comment, File changeFile, List<CodeChange> codeChanges) {
        this._comment = comment;
        this._changeFile = changeFile;
        this._codeChanges = codeChanges;
    }
    
    public String getChangeComment() {
        return _comment;
    }
    
    public File getChangeFile() {
        return _changeFile;
    }
    
    public List<CodeChange> getCodeChanges() {
        return _codeChanges;
    }
      
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Comment: ");
        // A null or empty comment is printed as NON, so the label never stands alone.
        if (_comment != null && !_comment.isEmpty()) {
            sb.append(_comment);
        } else {
            sb.append("NON");
        }
        sb.append("\n");
        sb.append("File: ");
        // The file must not be null here, since getPath is called on it directly.
        sb.append(_changeFile.getPath());
        sb.append("\n");
        sb.append("Code Changes: ").append("\n");
        sb.append(CommonUtils.collectionToStr(_codeChanges, null));
        
        return sb.toString();
    }
}
