/* Stand-in for the XQuery engine's weblogic.xml.query.xdbc.util.SniffedXQueryInputStream, written from this project's calls. */
package weblogic.xml.query.xdbc.util;

public class SniffedXQueryInputStream {
}
