/* Stand-in for the XQuery engine's oracle.xml.xquery.resolvers.XQueryEntityLocator, written from this project's calls. */
package oracle.xml.xquery.resolvers;

public class XQueryEntityLocator {
}
