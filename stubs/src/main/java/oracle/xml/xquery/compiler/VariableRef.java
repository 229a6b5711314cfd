/* Stand-in for the XQuery engine's oracle.xml.xquery.compiler.VariableRef, written from this project's calls. */
package oracle.xml.xquery.compiler;

public class VariableRef extends Expression {
}
