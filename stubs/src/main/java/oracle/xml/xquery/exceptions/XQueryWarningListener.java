/* Stand-in for the XQuery engine's warning listener (oracle.xml.xquery.exceptions), written from this project's calls. */
package oracle.xml.xquery.exceptions;

/** Receives the warnings the engine reports. */
public interface XQueryWarningListener {
    void giveWarning(XQueryWarning warning);
}
