/* Stand-in for the XQuery engine's weblogic.xml.query.exceptions.XQueryException, written from this project's calls. */
package weblogic.xml.query.exceptions;

public class XQueryException extends Exception {
}
