/* Stand-in for the older XQuery engine dialect's source location (weblogic.xml.query.exceptions), a thin adapter over the oracle.xml.xquery stand-in, written from this project's calls. */
package weblogic.xml.query.exceptions;

/** A place in a query: 1-based line and column. */
public class XQuerySourceLocation {
    private final int m_line;
    private final int m_column;

    /** The place at line and column. */
    public XQuerySourceLocation(int line, int column) {
        m_line = line;
        m_column = column;
    }

    public int line() {
        return m_line;
    }

    public int column() {
        return m_column;
    }
}
