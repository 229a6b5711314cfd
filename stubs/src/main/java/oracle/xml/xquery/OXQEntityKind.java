/* Stand-in for the XQuery engine's oracle.xml.xquery.OXQEntityKind, written from this project's calls. */
package oracle.xml.xquery;

public enum OXQEntityKind {
}
