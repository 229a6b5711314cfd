/* Stand-in for the older XQuery engine dialect's function (weblogic.xml.query.operators), a thin adapter over the oracle.xml.xquery stand-in, written from this project's calls. */
package weblogic.xml.query.operators;

/** A function: kind 2 user-defined function, kind 3 routine (procedure). */
public class Operator {
    private final int m_kind;

    protected Operator(int kind) {
        m_kind = kind;
    }

    public int getKind() {
        return m_kind;
    }
}
