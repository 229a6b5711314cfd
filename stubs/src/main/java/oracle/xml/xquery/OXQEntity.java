/* Stand-in for the XQuery engine's oracle.xml.xquery.OXQEntity, written from this project's calls. */
package oracle.xml.xquery;

public class OXQEntity {
}
