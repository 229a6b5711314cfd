/* Stand-in for the XQuery engine's entity request options (oracle.xml.xquery.resolvers), written from this project's calls. */
package oracle.xml.xquery.resolvers;

import oracle.xml.xquery.OXQEntityResolverRequestOptions;

/** The default entity request options. */
public class XQueryEntityResolverRequestOptions extends OXQEntityResolverRequestOptions {
    public static final XQueryEntityResolverRequestOptions DEFAULT = new XQueryEntityResolverRequestOptions();
}
