/* Stand-in for the XQuery engine's file resolver factory (oracle.xml.xquery), written from this project's calls. */
package oracle.xml.xquery;

import java.io.IOException;
import java.net.URI;

import javax.xml.xquery.XQException;

/** Makes resolvers that open the system id as a URL (files and other URL schemes). */
public class OXQFileResolverFactory extends OXQEntityResolverFactory {
    public OXQEntityResolver createResolver() {
        return new OXQEntityResolver() {
            public OXQEntity resolveEntity(OXQEntityKind kind, OXQEntityLocator locator,
                                           OXQEntityResolverRequestOptions options) throws XQException, IOException {
                URI uri = locator.getSystemIdAsURI();
                if (uri == null || !uri.isAbsolute()) {
                    return null;
                }
                try {
                    return OXQEntity.open(uri.toString());
                } catch (IOException e) {
                    return null;
                }
            }
        };
    }
}
