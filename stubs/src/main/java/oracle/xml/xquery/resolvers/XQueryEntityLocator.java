/* Stand-in for the XQuery engine's entity locator (oracle.xml.xquery.resolvers), written from this project's calls. */
package oracle.xml.xquery.resolvers;

import java.net.URI;

import oracle.xml.xquery.OXQEntityLocator;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;

/** A module or schema to find: its target namespace and system id, and the import that asks for it. */
public class XQueryEntityLocator implements OXQEntityLocator {
    private final String m_namespace;
    private final String m_systemId;
    private final String m_baseURI;
    private final XQuerySourceLocation m_location;

    /** For namespace ns at systemId (relative to baseURI when given), asked for at location (may be null). */
    public XQueryEntityLocator(String ns, String systemId, String baseURI, XQuerySourceLocation location) {
        m_namespace = ns;
        m_systemId = systemId;
        m_baseURI = baseURI;
        m_location = location;
    }

    public String getNamespace() {
        return m_namespace;
    }

    public String getSystemId() {
        return m_systemId;
    }

    public URI getSystemIdAsURI() {
        if (m_systemId == null) {
            return null;
        }
        try {
            URI uri = new URI(m_systemId.replace(" ", "%20"));
            return m_baseURI == null ? uri : new URI(m_baseURI.replace(" ", "%20")).resolve(uri);
        } catch (Exception e) {
            return null;
        }
    }

    public XQuerySourceLocation getSourceLocation() {
        return m_location;
    }

    public String toString() {
        return m_namespace + " at " + m_systemId;
    }
}
