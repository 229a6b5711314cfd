/* Stand-in for the XQuery engine's oracle.xml.xquery.OXQCompositeResolverFactory, written from this project's calls. */
package oracle.xml.xquery;

public class OXQCompositeResolverFactory {
}
