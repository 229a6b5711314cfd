/* Stand-in for the older XQuery engine dialect's exception listener (weblogic.xml.query.exceptions), a thin adapter over the oracle.xml.xquery stand-in, written from this project's calls. */
package weblogic.xml.query.exceptions;

/** Receives the errors found. */
public interface XQueryExceptionListener {
    void giveException(XQueryException e) throws XQueryException;
}
