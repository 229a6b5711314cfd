/* Stand-in for the XQuery engine's oracle.xml.xquery.operators.UserProlog, written from this project's calls. */
package oracle.xml.xquery.operators;

public class UserProlog {
}
