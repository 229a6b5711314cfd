/* Stand-in for the older XQuery engine dialect's implementation details (weblogic.xml.query.operators), a thin adapter over the oracle.xml.xquery stand-in, written from this project's calls. */
package weblogic.xml.query.operators;

/** How a routine is implemented. */
public class ImplementationDetails {
    public enum Implementation {
        XQUERY, XQSE
    }

    private final Implementation m_implementation;

    public ImplementationDetails(Implementation implementation) {
        m_implementation = implementation;
    }

    public Implementation getImplementation() {
        return m_implementation;
    }
}
