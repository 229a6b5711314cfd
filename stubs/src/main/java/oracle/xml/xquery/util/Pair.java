/* Stand-in for the XQuery engine's pair (oracle.xml.xquery.util), written from this project's calls. */
package oracle.xml.xquery.util;

/** Two values held together. */
public class Pair<A, B> {
    private final A m_first;
    private final B m_second;

    public Pair(A first, B second) {
        m_first = first;
        m_second = second;
    }

    public A first() {
        return m_first;
    }

    public B second() {
        return m_second;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> p = (Pair<?, ?>) o;
        return (m_first == null ? p.m_first == null : m_first.equals(p.m_first))
            && (m_second == null ? p.m_second == null : m_second.equals(p.m_second));
    }

    public int hashCode() {
        return (m_first == null ? 0 : m_first.hashCode()) * 31 + (m_second == null ? 0 : m_second.hashCode());
    }

    public String toString() {
        return "(" + m_first + ", " + m_second + ")";
    }
}
