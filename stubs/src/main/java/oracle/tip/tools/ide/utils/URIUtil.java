/* Stand-in for the tool library's URI helper (oracle.tip.tools.ide.utils.URIUtil), written from this project's calls. */
package oracle.tip.tools.ide.utils;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class URIUtil {

    /** The URI of the URL; characters a URI does not allow (e.g. spaces) are quoted. Null for null. */
    public static URI toURI(URL url) {
        if (url == null) {
            return null;
        }
        try {
            return url.toURI();
        } catch (URISyntaxException e) {
            try {
                return new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), url.getRef());
            } catch (URISyntaxException e2) {
                throw new IllegalArgumentException(e2);
            }
        }
    }

    /** The URI of the string; characters a URI does not allow (e.g. spaces) are quoted. Null for null. */
    public static URI toURI(String uri) {
        if (uri == null) {
            return null;
        }
        try {
            return new URI(uri);
        } catch (URISyntaxException e) {
            int colon = uri.indexOf(':');
            String scheme = colon > 1 ? uri.substring(0, colon) : null;
            String rest = uri.substring(scheme == null ? 0 : colon + 1);
            int hash = rest.indexOf('#');
            try {
                return new URI(scheme, hash < 0 ? rest : rest.substring(0, hash), hash < 0 ? null : rest.substring(hash + 1));
            } catch (URISyntaxException e2) {
                throw new IllegalArgumentException(e2);
            }
        }
    }

    /** The URL of the URI, or null when the URI names no URL this JVM can make. */
    public static URL toURL(URI uri) {
        if (uri == null) {
            return null;
        }
        try {
            return uri.toURL();
        } catch (MalformedURLException | IllegalArgumentException e) {
            return null;
        }
    }
}
