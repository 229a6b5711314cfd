/* Stand-in for the XQuery engine's oracle.xml.xquery.compiler.CastExpression, written from this project's calls. */
package oracle.xml.xquery.compiler;

public class CastExpression extends Expression {
}
