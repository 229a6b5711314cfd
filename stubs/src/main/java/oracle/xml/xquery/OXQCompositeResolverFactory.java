/* Stand-in for the XQuery engine's composite resolver factory (oracle.xml.xquery), written from this project's calls. */
package oracle.xml.xquery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xquery.XQException;

/** Makes a resolver that asks the added resolvers in the order they were added; the first answer wins. */
public class OXQCompositeResolverFactory extends OXQEntityResolverFactory {
    private final List<OXQEntityResolver> m_resolvers = new ArrayList<OXQEntityResolver>();

    public void addResolver(OXQEntityResolver resolver) {
        m_resolvers.add(resolver);
    }

    public OXQEntityResolver createResolver() {
        final List<OXQEntityResolver> resolvers = new ArrayList<OXQEntityResolver>(m_resolvers);
        return new OXQEntityResolver() {
            public OXQEntity resolveEntity(OXQEntityKind kind, OXQEntityLocator locator,
                                           OXQEntityResolverRequestOptions options) throws XQException, IOException {
                for (OXQEntityResolver r : resolvers) {
                    OXQEntity entity = r.resolveEntity(kind, locator, options);
                    if (entity != null) {
                        if (entity.getSystemId() == null) {
                            entity.setSystemId(locator.getSystemId());
                        }
                        return entity;
                    }
                }
                return null;
            }
        };
    }
}
