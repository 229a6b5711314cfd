/*
 * An immutable offset range of the query source, with start inclusive and end exclusive. The
 * constructor checks neither the order nor the sign of the offsets.
 */
package oracle.xquery.mapper.core.common.util;

/**
 * An offset range [start, end) of the query source.
 */
public class Scope {

    private final int m_start;
    private final int m_end;

    public Scope(int start, int end) {
        m_start = start;
        m_end = end;
    }

    public int getStart() {
        return m_start;
    }

    public int getEnd() {
        return m_end;
    }

    @Override
    public String toString() {
        return "[" + m_start + ", " + m_end + ")";
    }
}
