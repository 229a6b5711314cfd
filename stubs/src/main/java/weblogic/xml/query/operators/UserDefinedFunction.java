/* Stand-in for the older XQuery engine dialect's user-defined function (weblogic.xml.query.operators), a thin adapter over the oracle.xml.xquery stand-in, written from this project's calls. */
package weblogic.xml.query.operators;

/** A function declared in the prolog (kind 2), implemented in XQuery. */
public class UserDefinedFunction extends Routine {
    private final oracle.xml.xquery.operators.UserDefinedFunction m_function;

    public UserDefinedFunction(oracle.xml.xquery.operators.UserDefinedFunction function) {
        super(2, new ImplementationDetails(ImplementationDetails.Implementation.XQUERY));
        m_function = function;
    }

    public oracle.xml.xquery.operators.UserDefinedFunction getFunction() {
        return m_function;
    }
}
