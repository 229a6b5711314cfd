/* Stand-in for the XQuery engine's oracle.xml.xquery.xdbc.util.SniffedXQueryInputStream, written from this project's calls. */
package oracle.xml.xquery.xdbc.util;

public class SniffedXQueryInputStream {
}
