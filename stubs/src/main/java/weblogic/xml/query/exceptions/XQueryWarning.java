/* Stand-in for the XQuery engine's weblogic.xml.query.exceptions.XQueryWarning, written from this project's calls. */
package weblogic.xml.query.exceptions;

public class XQueryWarning extends XQueryException {
}
