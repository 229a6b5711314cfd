/* Stand-in for the XQuery engine's oracle.xml.xquery.OXQEntityResolver, written from this project's calls. */
package oracle.xml.xquery;

public abstract class OXQEntityResolver {
}
