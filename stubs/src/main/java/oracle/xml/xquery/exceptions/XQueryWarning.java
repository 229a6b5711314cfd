/* Stand-in for the XQuery engine's warning (oracle.xml.xquery.exceptions), written from this project's calls. */
package oracle.xml.xquery.exceptions;

/** A warning found while compiling a query, with its place in the query. */
public class XQueryWarning extends XQueryException {
    /** A warning with a message at the given location (may be null). */
    public XQueryWarning(XQuerySourceLocation location, String message) {
        super(location, message);
    }
}
