/* Stand-in for the XQuery engine's oracle.xml.xquery.util.Pair, written from this project's calls. */
package oracle.xml.xquery.util;

public class Pair<A,B> {
}
