/* Stand-in for the XQuery engine's oracle.xml.xquery.exceptions.XQueryTypeWarning, written from this project's calls. */
package oracle.xml.xquery.exceptions;

public class XQueryTypeWarning extends XQueryWarning {
}
