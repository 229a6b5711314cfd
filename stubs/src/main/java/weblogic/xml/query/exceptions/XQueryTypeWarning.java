/* Stand-in for the XQuery engine's weblogic.xml.query.exceptions.XQueryTypeWarning, written from this project's calls. */
package weblogic.xml.query.exceptions;

public class XQueryTypeWarning extends XQueryWarning {
}
