/* Stand-in for the XQuery engine's entity kinds (oracle.xml.xquery), written from this project's calls. */
package oracle.xml.xquery;

/** What an entity resolver is asked for. */
public enum OXQEntityKind {
    MODULE, SCHEMA, DOCUMENT, XML_ENTITY
}
