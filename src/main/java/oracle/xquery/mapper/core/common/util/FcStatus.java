/*
 * A mutable pair of a severity and a message; either field can be replaced after construction, and
 * neither is checked for null.
 */
package oracle.xquery.mapper.core.common.util;

/**
 * Contains status about fc components.
 */
public class FcStatus {

    /**
     * Constants are declared from ok to fatal, so ordinal() and compareTo rank them in that order.
     */
    public static enum Severity { ok, info, warning, error, fatal }
    
    private Severity _severity;
    private String _message;

    public FcStatus(Severity severity, String message) {
        _severity = severity;
        _message = message;
    }

    public Severity getSeverity() {
        return _severity;
    }

    public void setSeverity(Severity severity) {
        _severity = severity;
    }

    public String getMessage() {
        return _message;
    }

    public void setMessage(String message) {
        _message = message;
    }
}
