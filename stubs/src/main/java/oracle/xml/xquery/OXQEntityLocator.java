/* Stand-in for the XQuery engine's oracle.xml.xquery.OXQEntityLocator, written from this project's calls. */
package oracle.xml.xquery;

public interface OXQEntityLocator {
}
