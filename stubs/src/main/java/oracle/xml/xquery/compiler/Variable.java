/* Stand-in for the XQuery engine's oracle.xml.xquery.compiler.Variable, written from this project's calls. */
package oracle.xml.xquery.compiler;

public class Variable {
}
