/* Stand-in for the older XQuery engine dialect's static context (weblogic.xml.query.xdbc), a thin adapter over the oracle.xml.xquery stand-in, written from this project's calls. */
package weblogic.xml.query.xdbc;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQueryExceptionListener;
import weblogic.xml.query.exceptions.XQueryWarning;
import weblogic.xml.query.exceptions.XQueryWarningListener;

/** The static context: an oracle.xml.xquery Context whose listeners report in this dialect's exceptions. */
public class Context {
    private final oracle.xml.xquery.xdbc.Context m_context = new oracle.xml.xquery.xdbc.Context();

    public void setExceptionListener(final XQueryExceptionListener listener) {
        m_context.setExceptionListener(new oracle.xml.xquery.exceptions.XQueryExceptionListener() {
            public void giveException(oracle.xml.xquery.exceptions.XQueryException e) throws oracle.xml.xquery.exceptions.XQueryException {
                try {
                    listener.giveException(XQueryException.from(e));
                } catch (XQueryException x) {
                    throw new oracle.xml.xquery.exceptions.XQueryException(e.getSourceLocation(), x.getMessage(), x);
                }
            }
        });
    }

    public void setWarningListener(final XQueryWarningListener listener) {
        m_context.setWarningListener(new oracle.xml.xquery.exceptions.XQueryWarningListener() {
            public void giveWarning(oracle.xml.xquery.exceptions.XQueryWarning w) {
                listener.giveWarning((XQueryWarning) XQueryException.from(w));
            }
        });
    }

    /** The context of the oracle.xml.xquery stand-in behind this one. */
    public oracle.xml.xquery.xdbc.Context getContext() {
        return m_context;
    }
}
