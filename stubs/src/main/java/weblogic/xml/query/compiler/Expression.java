/* Stand-in for the XQuery engine's weblogic.xml.query.compiler.Expression, written from this project's calls. */
package weblogic.xml.query.compiler;

public class Expression {
}
