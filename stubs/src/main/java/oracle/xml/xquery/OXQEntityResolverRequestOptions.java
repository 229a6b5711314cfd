/* Stand-in for the XQuery engine's oracle.xml.xquery.OXQEntityResolverRequestOptions, written from this project's calls. */
package oracle.xml.xquery;

public class OXQEntityResolverRequestOptions {
}
