package oracle.xquery.mapper.core.ui.mapper.refactor.apply;

import java.net.URI;

import oracle.xquery.mapper.core.common.util.CodeChange;

/**
 * An exception that is thrown when a refactoring is requested
 * which cannot be performed for the project.
 */
public class CannotRefactorException extends Exception {

    private static final long serialVersionUID = 0L;
    private URI m_docURI = null;
    private CodeChange m_codeChange = null;

    public CannotRefactorException(String message) {
        super(message);
    }

    /**
     * Keeps the document URI and the code change that could not be applied; with the message-only
     * constructor both getters return null.
     */
    public CannotRefactorException(String message, URI uri, CodeChange codeChange) {
        super(message);
        m_docURI = uri;
        m_codeChange = codeChange;
    }

    public URI getDocUri() {
        return m_docURI;
    }

    public CodeChange getAffectedCodeChange() {
        return m_codeChange;
    }

}
