/* Stand-in for the XQuery engine's entity request options (oracle.xml.xquery), written from this project's calls. */
package oracle.xml.xquery;

/** Options of an entity request (none are used). */
public class OXQEntityResolverRequestOptions {
}
