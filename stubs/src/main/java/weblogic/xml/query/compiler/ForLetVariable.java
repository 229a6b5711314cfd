/* Stand-in for the older XQuery engine dialect's FLWOR/global variable (weblogic.xml.query.compiler), a thin adapter over the oracle.xml.xquery stand-in, written from this project's calls. */
package weblogic.xml.query.compiler;

import oracle.xml.xquery.compiler.Variable;

/** A global (or for/let) variable. */
public class ForLetVariable {
    private final Variable m_variable;

    public ForLetVariable(Variable variable) {
        m_variable = variable;
    }

    /** The expression bound to the variable (the stand-in keeps none: null). */
    public Expression getSequence() {
        return null;
    }

    public Variable getVariable() {
        return m_variable;
    }
}
