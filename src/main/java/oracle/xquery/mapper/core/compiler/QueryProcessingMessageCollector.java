/*
 * Gathers compiler callbacks into one ordered list, storing each XQueryException as LEVEL_ERROR
 * and each XQueryWarning as LEVEL_WARN, and also accepts ready-made CompilerException entries.
 */
package oracle.xquery.mapper.core.compiler;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryWarning;
import oracle.xquery.mapper.core.common.CompilationStatusListener;

public class QueryProcessingMessageCollector implements CompilationStatusListener {

    public QueryProcessingMessageCollector() {
    }

    public void giveException(XQueryException e) {
        m_exceptions.add(new CompilerException(e));
    }

    public void giveWarning(XQueryWarning warning) {
        m_exceptions.add(new CompilerException(warning));
    }

    public void addException(CompilerException ex) {
        m_exceptions.add(ex);
    }

    /**
     * Returns the live list, so entries added later are visible and callers can change it.
     */
    public List<CompilerException> getExceptions() {
        return m_exceptions;
    }

    private List<CompilerException> m_exceptions = new ArrayList<CompilerException>();
}
