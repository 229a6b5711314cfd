/* Stand-in for the older XQuery engine dialect's routine (weblogic.xml.query.operators), a thin adapter over the oracle.xml.xquery stand-in, written from this project's calls. */
package weblogic.xml.query.operators;

/** A routine: a function or procedure with an implementation in XQuery or XQSE. */
public class Routine extends Operator {
    private final ImplementationDetails m_details;

    protected Routine(int kind, ImplementationDetails details) {
        super(kind);
        m_details = details;
    }

    public ImplementationDetails getImplementationDetails() {
        return m_details;
    }
}
