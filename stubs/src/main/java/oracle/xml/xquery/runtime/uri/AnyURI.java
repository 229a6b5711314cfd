/* Stand-in for the XQuery engine's oracle.xml.xquery.runtime.uri.AnyURI, written from this project's calls. */
package oracle.xml.xquery.runtime.uri;

public class AnyURI {
}
