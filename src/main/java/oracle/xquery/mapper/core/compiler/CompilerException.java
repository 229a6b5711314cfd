/*
 * Carries one problem found in a query: its source location, a numeric level, and optionally the
 * wrapped XQuery error or warning and the token behind it. The level constants rise from 0 for
 * info to 40 for fatal error. Wrapping an XQueryWarning gives LEVEL_WARN and wrapping an
 * XQueryException gives LEVEL_ERROR, in both cases copying location and message.
 */
package oracle.xquery.mapper.core.compiler;

import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQueryWarning;

/**
 * Wrapper for original XQueryException or for
 * extra information mapper might show user.
 */
public class CompilerException extends Exception {
    private static final long serialVersionUID = -6971420559506304096L;
    public static final short LEVEL_INFO = 0;
    // used to mark a possible stub function call placeholder
    public static final short LEVEL_POSSIBLE_STUB_WARNING = 3;
    public static final short LEVEL_WARN = 5;
    public static final short LEVEL_ANNOTATION_WARNING = 10;
    public static final short LEVEL_ERROR = 20;
    public static final short LEVEL_ANNOTATION_ERROR = 25;
    public static final short LEVEL_FATAL_ERROR = 40;
    // error location in query
    private XQuerySourceLocation m_sourceLocation;
    //error level
    private short m_level;

    public CompilerException(XQuerySourceLocation sourceLocation, String message, short level) {
        super(message);
        m_sourceLocation = sourceLocation;
        m_level = level;
    }

    public CompilerException(XQueryWarning warning) {
        // The wrapped object is kept as the original exception; getOriginalException stays null
        // for the three-argument constructor.
        this(warning.getSourceLocation(), warning.getMessage(), LEVEL_WARN);
        m_origException = warning;
    }

    public CompilerException(XQueryException e) {
        this(e.getSourceLocation(), e.getMessage(), LEVEL_ERROR);
        m_origException = e;
    }

    public short getLevel() {
        return m_level;
    }

    public XQuerySourceLocation getSourceLocation() {
        return m_sourceLocation;
    }


    public Object getOriginalException() {
        return m_origException;
    }

    public XQueryToken getToken() {
        return token;
    }

    public void setToken(XQueryToken token) {
        this.token = token;
    }

    /**
     * Only levels 20 and 40 count here, so LEVEL_ANNOTATION_ERROR (25) and every warning level
     * give false.
     */
    public boolean isError() {
        return getLevel() == LEVEL_ERROR || getLevel() == LEVEL_FATAL_ERROR;
    }

    /**
     * Equality looks only at level and source location, so two problems with different messages or
     * tokens at the same place and level are equal and collapse into one in a set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        CompilerException exception = (CompilerException)o;

        if (m_level != exception.m_level)
            return false;
        if (m_sourceLocation != null ?
            !m_sourceLocation.equals(exception.m_sourceLocation) :
            exception.m_sourceLocation != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // This agrees with equals. For example, a null location with LEVEL_ERROR hashes to 31 * 0
        // + 20 = 20.
        int result = m_sourceLocation != null ? m_sourceLocation.hashCode() : 0;
        result = 31 * result + (int)m_level;
        return result;
    }

    private Object m_origException = null;
    private XQueryToken token;
}
