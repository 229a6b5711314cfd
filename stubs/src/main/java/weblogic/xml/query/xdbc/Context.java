/* Stand-in for the XQuery engine's weblogic.xml.query.xdbc.Context, written from this project's calls. */
package weblogic.xml.query.xdbc;

public class Context {
}
