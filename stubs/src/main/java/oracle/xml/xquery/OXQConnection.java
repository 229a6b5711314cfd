/* Stand-in for the XQuery engine's XQJ connection extension (oracle.xml.xquery), written from this project's calls. */
package oracle.xml.xquery;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;

/** An XQJ connection with the engine's extensions (see OXQView.getConnection). */
public interface OXQConnection extends XQConnection {
    /** A new entity resolver factory of the given class (OXQFileResolverFactory, OXQCompositeResolverFactory). */
    OXQEntityResolverFactory createEntityResolverFactory(Class<? extends OXQEntityResolverFactory> type) throws XQException;
}
