/* Stand-in for the XQuery engine's XQJ data source (oracle.xml.xquery), written from this project's calls. */
package oracle.xml.xquery;

import java.io.PrintWriter;
import java.util.Properties;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQDataSource;
import javax.xml.xquery.XQException;

import oracle.xml.xquery.xqjimpl.OXQCConnection;

/** Makes connections that compile for the editor and run queries (with Saxon-HE). */
public class OXQDataSource implements XQDataSource {
    private final Properties m_properties = new Properties();
    private PrintWriter m_logWriter;
    private int m_loginTimeout;

    public XQConnection getConnection() throws XQException {
        return new OXQCConnection();
    }

    public XQConnection getConnection(java.sql.Connection connection) throws XQException {
        throw new XQException("not supported");
    }

    public XQConnection getConnection(String user, String password) throws XQException {
        return getConnection();
    }

    public String getProperty(String name) throws XQException {
        return m_properties.getProperty(name);
    }

    /**
     * Any name is stored here, even though getSupportedPropertyNames lists none. XQJ's
     * XQDataSource.setProperty is specified to throw XQException for a property name it does not
     * recognize.
     */
    public void setProperty(String name, String value) throws XQException {
        m_properties.setProperty(name, value);
    }

    public void setProperties(Properties props) throws XQException {
        m_properties.putAll(props);
    }

    public String[] getSupportedPropertyNames() {
        return new String[0];
    }

    public int getLoginTimeout() {
        return m_loginTimeout;
    }

    public void setLoginTimeout(int seconds) {
        m_loginTimeout = seconds;
    }

    public PrintWriter getLogWriter() {
        return m_logWriter;
    }

    public void setLogWriter(PrintWriter out) {
        m_logWriter = out;
    }
}
