/* Stand-in for the XQuery engine's XQJ extension view (oracle.xml.xquery), written from this project's calls. */
package oracle.xml.xquery;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;

/** Gives the engine's extended view of XQJ objects. */
public class OXQView {
    /** The extended view of a connection made by OXQDataSource. */
    public static OXQConnection getConnection(XQConnection connection) throws XQException {
        if (!(connection instanceof OXQConnection)) {
            throw new XQException("not a connection of this engine");
        }
        return (OXQConnection) connection;
    }
}
