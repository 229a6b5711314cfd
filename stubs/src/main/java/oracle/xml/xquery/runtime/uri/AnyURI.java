/* Stand-in for the XQuery engine's xs:anyURI value (oracle.xml.xquery.runtime.uri), written from this project's calls. */
package oracle.xml.xquery.runtime.uri;

import java.net.URI;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.xdbc.Context;

/** A URI value, resolved against a context's base URI with java.net.URI. */
public class AnyURI {
    private final String m_uri;

    /** The URI of the given text (not checked until it is used). */
    public AnyURI(String uri) {
        m_uri = uri == null ? "" : uri.trim();
    }

    /** This URI resolved against the base URI of the context; unchanged when there is none. */
    public AnyURI resolveAgainstBaseURI(Context ctx) throws XQueryException {
        AnyURI base = ctx == null ? null : ctx.getBaseURI();
        if (base == null || base.m_uri.length() == 0) {
            return this;
        }
        return new AnyURI(base.resolve(m_uri));
    }

    /** The given, possibly relative, URI resolved against this one. */
    public String resolve(String relative) throws XQueryException {
        try {
            URI rel = new URI(relative.replace(" ", "%20"));
            if (rel.isAbsolute()) {
                return relative;
            }
            URI base = new URI(m_uri.replace(" ", "%20"));
            if (base.isOpaque()) {
                // e.g. jar:file:/a.jar!/x.xq - resolve the part after the scheme
                String ssp = base.getSchemeSpecificPart();
                return base.getScheme() + ":" + new AnyURI(ssp).resolve(relative);
            }
            return base.resolve(rel).toString().replace("%20", " ");
        } catch (Exception e) {
            throw new XQueryException(null, "Invalid URI: " + relative, e);
        }
    }

    public String serialize() {
        return m_uri;
    }

    public boolean equals(Object o) {
        return o instanceof AnyURI && ((AnyURI) o).m_uri.equals(m_uri);
    }

    public int hashCode() {
        return m_uri.hashCode();
    }

    public String toString() {
        return m_uri;
    }
}
