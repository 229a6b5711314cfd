/* Stand-in for the XQuery engine's oracle.xml.xquery.xdbc.Context, written from this project's calls. */
package oracle.xml.xquery.xdbc;

public class Context {
}
