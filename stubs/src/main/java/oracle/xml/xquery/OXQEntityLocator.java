/* Stand-in for the XQuery engine's entity locator (oracle.xml.xquery), written from this project's calls. */
package oracle.xml.xquery;

import java.net.URI;

/** Where an entity is to be found. */
public interface OXQEntityLocator {
    /** The entity's system id (an absolute URI when it could be resolved). */
    String getSystemId();

    /** The system id as a URI, or null when it is none. */
    URI getSystemIdAsURI();
}
