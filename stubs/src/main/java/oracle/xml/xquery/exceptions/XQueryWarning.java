/* Stand-in for the XQuery engine's oracle.xml.xquery.exceptions.XQueryWarning, written from this project's calls. */
package oracle.xml.xquery.exceptions;

public class XQueryWarning extends XQueryException {
}
