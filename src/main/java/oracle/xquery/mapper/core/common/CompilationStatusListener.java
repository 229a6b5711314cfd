/*
 * Merges the XQuery exception and warning listener interfaces and adds giveException, through
 * which the implementor is handed a single XQueryException.
 */
package oracle.xquery.mapper.core.common;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryExceptionListener;
import oracle.xml.xquery.exceptions.XQueryWarningListener;

public interface CompilationStatusListener extends XQueryExceptionListener, XQueryWarningListener {

    void giveException(XQueryException exception);
    
}
