/* Stand-in for the XQuery engine's oracle.xml.xquery.compiler.FirstOrderExpression, written from this project's calls. */
package oracle.xml.xquery.compiler;

public class FirstOrderExpression extends Expression {
}
