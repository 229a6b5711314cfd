/* Stand-in for the XQuery engine's oracle.xml.xquery.tokens.QNameToken, written from this project's calls. */
package oracle.xml.xquery.tokens;

public class QNameToken {
}
