/* Stand-in for the older XQuery engine dialect's compiled expression (weblogic.xml.query.compiler), a thin adapter over the oracle.xml.xquery stand-in, written from this project's calls. */
package weblogic.xml.query.compiler;

/** A compiled expression (of the oracle.xml.xquery stand-in). */
public class Expression {
    private final oracle.xml.xquery.compiler.Expression m_expression;

    public Expression(oracle.xml.xquery.compiler.Expression expression) {
        m_expression = expression;
    }

    public oracle.xml.xquery.compiler.Expression getExpression() {
        return m_expression;
    }
}
