/* Stand-in for the XQuery engine's oracle.xml.xquery.exceptions.XQuerySourceLocation, written from this project's calls. */
package oracle.xml.xquery.exceptions;

public class XQuerySourceLocation {
}
