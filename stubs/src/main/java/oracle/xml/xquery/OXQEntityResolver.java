/* Stand-in for the XQuery engine's entity resolver (oracle.xml.xquery), written from this project's calls. */
package oracle.xml.xquery;

import java.io.IOException;

import javax.xml.xquery.XQException;

/** Finds modules, schemas and documents; null means "not mine, ask the next resolver". */
public abstract class OXQEntityResolver {
    public abstract OXQEntity resolveEntity(OXQEntityKind kind, OXQEntityLocator locator,
                                            OXQEntityResolverRequestOptions options) throws XQException, IOException;
}
