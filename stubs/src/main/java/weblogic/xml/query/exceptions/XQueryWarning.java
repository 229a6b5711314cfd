/* Stand-in for the older XQuery engine dialect's warning (weblogic.xml.query.exceptions), a thin adapter over the oracle.xml.xquery stand-in, written from this project's calls. */
package weblogic.xml.query.exceptions;

/** A warning found in a query. */
public class XQueryWarning extends XQueryException {
    /** A warning with a message at location (may be null). */
    public XQueryWarning(String message, XQuerySourceLocation location) {
        super(message, location);
    }
}
