/* Stand-in for the older XQuery engine dialect's type warning (weblogic.xml.query.exceptions), a thin adapter over the oracle.xml.xquery stand-in, written from this project's calls. */
package weblogic.xml.query.exceptions;

/** A warning of static typing. */
public class XQueryTypeWarning extends XQueryWarning {
    /** A type warning with a message at location (may be null). */
    public XQueryTypeWarning(String message, XQuerySourceLocation location) {
        super(message, location);
    }
}
