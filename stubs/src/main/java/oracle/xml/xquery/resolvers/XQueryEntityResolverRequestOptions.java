/* Stand-in for the XQuery engine's oracle.xml.xquery.resolvers.XQueryEntityResolverRequestOptions, written from this project's calls. */
package oracle.xml.xquery.resolvers;

public class XQueryEntityResolverRequestOptions {
}
