/* Stand-in for the XQuery engine's function call expression (oracle.xml.xquery.compiler), written from this project's calls. */
package oracle.xml.xquery.compiler;

import java.util.List;

import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/** A call of a function (an Operator) with its arguments. */
public class FirstOrderExpression extends Expression {
    private final QNameToken m_operatorName;
    private final Operator m_operator;

    /** A call of the function named name, found as op (null when unknown), with the given arguments. */
    public FirstOrderExpression(Context ctx, QNameToken name, Operator op, List<Expression> args) {
        super(ctx, KIND_FUNCTION_CALL, op == null ? null : op.getReturnType());
        m_operatorName = name;
        m_operator = op;
        if (args != null) {
            for (Expression arg : args) {
                addChild(arg);
            }
        }
    }

    public Operator getOperator() {
        return m_operator;
    }

    public QNameToken getOperatorName() {
        return m_operatorName;
    }

    public List<Expression> getArguments() {
        return getChildren();
    }

    public XQueryType returnType(boolean withSchemaTypes) {
        return super.returnType(withSchemaTypes);
    }
}
