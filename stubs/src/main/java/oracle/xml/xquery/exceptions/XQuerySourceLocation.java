/* Stand-in for the XQuery engine's source location (oracle.xml.xquery.exceptions), written from this project's calls. */
package oracle.xml.xquery.exceptions;

/** A place in a query: its URI, and 1-based start and end lines with their columns. */
public class XQuerySourceLocation {
    private String m_uri;
    private int m_line;
    private int m_column;
    private int m_endLine;
    private int m_endColumn;

    public XQuerySourceLocation() {
    }

    /** A location in the query of the given URI, with no line yet. */
    public XQuerySourceLocation(String uri) {
        m_uri = uri;
    }

    /** A location in the query of the given URI, from line:column to endLine:endColumn. */
    public XQuerySourceLocation(String uri, int line, int column, int endLine, int endColumn) {
        m_uri = uri;
        setLineColumn(line, column, endLine, endColumn);
    }

    public String uri() {
        return m_uri;
    }

    public void setURI(String uri) {
        m_uri = uri;
    }

    public int line() {
        return m_line;
    }

    public int column() {
        return m_column;
    }

    public int endLine() {
        return m_endLine;
    }

    public int endColumn() {
        return m_endColumn;
    }

    public void setLineColumn(int line, int column, int endLine, int endColumn) {
        m_line = line;
        m_column = column;
        m_endLine = endLine;
        m_endColumn = endColumn;
    }

    public String toString() {
        return (m_uri == null ? "" : m_uri) + ":" + m_line + ":" + m_column;
    }
}
