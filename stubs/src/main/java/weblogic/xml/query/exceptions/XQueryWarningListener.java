/* Stand-in for the XQuery engine's weblogic.xml.query.exceptions.XQueryWarningListener, written from this project's calls. */
package weblogic.xml.query.exceptions;

public interface XQueryWarningListener {
}
