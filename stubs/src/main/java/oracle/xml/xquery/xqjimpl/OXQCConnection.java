/* Stand-in for the XQuery engine's oracle.xml.xquery.xqjimpl.OXQCConnection, written from this project's calls. */
package oracle.xml.xquery.xqjimpl;

public class OXQCConnection {
}
