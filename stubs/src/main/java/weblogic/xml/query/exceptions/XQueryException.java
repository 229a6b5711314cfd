/* Stand-in for the older XQuery engine dialect's exception (weblogic.xml.query.exceptions), a thin adapter over the oracle.xml.xquery stand-in, written from this project's calls. */
package weblogic.xml.query.exceptions;

/** An error found in a query, with its place. */
public class XQueryException extends Exception {
    private final XQuerySourceLocation m_location;

    /** An error with a message at location (may be null). */
    public XQueryException(String message, XQuerySourceLocation location) {
        super(message);
        m_location = location;
    }

    /** The same error as one of the oracle.xml.xquery stand-in. */
    public static XQueryException from(oracle.xml.xquery.exceptions.XQueryException e) {
        if (e.getCause() instanceof XQueryException) {
            return (XQueryException) e.getCause();
        }
        oracle.xml.xquery.exceptions.XQuerySourceLocation loc = e.getSourceLocation();
        XQuerySourceLocation where = loc == null ? null : new XQuerySourceLocation(loc.line(), loc.column());
        if (e instanceof oracle.xml.xquery.exceptions.XQueryTypeWarning) {
            return new XQueryTypeWarning(e.getMessage(), where);
        }
        if (e instanceof oracle.xml.xquery.exceptions.XQueryWarning) {
            return new XQueryWarning(e.getMessage(), where);
        }
        return new XQueryException(e.getMessage(), where);
    }

    public XQuerySourceLocation getSourceLocation() {
        return m_location;
    }
}
