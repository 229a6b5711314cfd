/* Stand-in for the XQuery engine's oracle.xml.xquery.exceptions.XQueryException, written from this project's calls. */
package oracle.xml.xquery.exceptions;

public class XQueryException extends Exception {
}
