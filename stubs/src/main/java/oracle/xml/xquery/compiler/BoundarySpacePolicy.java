/* Stand-in for the XQuery engine's boundary-space policy (oracle.xml.xquery.compiler), written from this project's calls. */
package oracle.xml.xquery.compiler;

/** The prolog's boundary-space setting. */
public enum BoundarySpacePolicy {
    PRESERVE, STRIP
}
