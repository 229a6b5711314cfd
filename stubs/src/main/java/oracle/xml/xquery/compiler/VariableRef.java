/* Stand-in for the XQuery engine's variable reference (oracle.xml.xquery.compiler), written from this project's calls. */
package oracle.xml.xquery.compiler;

import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/** A reference "$name" to a variable in scope. */
public class VariableRef extends Expression {
    private final Variable m_variable;

    /** A reference to var (its type is the variable's type). */
    public VariableRef(Context ctx, Variable var) {
        super(ctx, KIND_VARIABLE_REF, null);
        m_variable = var;
    }

    public Variable getVariable() {
        return m_variable;
    }

    public XQueryType returnType(boolean withSchemaTypes) {
        return m_variable == null ? super.returnType(withSchemaTypes) : m_variable.returnType(withSchemaTypes);
    }
}
