/* Stand-in for the XQuery engine's type warning (oracle.xml.xquery.exceptions), written from this project's calls. */
package oracle.xml.xquery.exceptions;

/** A warning of static typing. */
public class XQueryTypeWarning extends XQueryWarning {
    /** A type warning with a message at the given location (may be null). */
    public XQueryTypeWarning(XQuerySourceLocation location, String message) {
        super(location, message);
    }
}
