/* Stand-in for the XQuery engine's oracle.xml.xquery.tokens.basic.Basic_QNameToken, written from this project's calls. */
package oracle.xml.xquery.tokens.basic;

public class Basic_QNameToken {
}
