/* Stand-in for the older XQuery engine dialect's warning listener (weblogic.xml.query.exceptions), a thin adapter over the oracle.xml.xquery stand-in, written from this project's calls. */
package weblogic.xml.query.exceptions;

/** Receives the warnings found. */
public interface XQueryWarningListener {
    void giveWarning(XQueryWarning warning);
}
