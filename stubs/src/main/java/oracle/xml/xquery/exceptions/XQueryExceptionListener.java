/* Stand-in for the XQuery engine's exception listener (oracle.xml.xquery.exceptions), written from this project's calls. */
package oracle.xml.xquery.exceptions;

/** Receives the errors the engine reports. */
public interface XQueryExceptionListener {
    void giveException(XQueryException exception) throws XQueryException;
}
