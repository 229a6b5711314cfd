/* Stand-in for the XQuery engine's exception (oracle.xml.xquery.exceptions), written from this project's calls. */
package oracle.xml.xquery.exceptions;

import javax.xml.xquery.XQException;

/** An error found while parsing, compiling or running a query, with its place in the query (an XQJ exception). */
public class XQueryException extends XQException {
    private XQuerySourceLocation m_location;

    /** An error with a message and no location. */
    public XQueryException(String message) {
        super(message);
    }

    /** An error with a message at the given location (may be null). */
    public XQueryException(XQuerySourceLocation location, String message) {
        super(message);
        m_location = location;
    }

    /** An error at the given location, caused by another exception. */
    public XQueryException(XQuerySourceLocation location, String message, Throwable cause) {
        super(message);
        initCause(cause);
        m_location = location;
    }

    public XQuerySourceLocation getSourceLocation() {
        return m_location;
    }

    public void setSourceLocation(XQuerySourceLocation location) {
        m_location = location;
    }
}
