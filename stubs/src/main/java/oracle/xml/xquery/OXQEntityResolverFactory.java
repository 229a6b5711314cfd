/* Stand-in for the XQuery engine's entity resolver factory (oracle.xml.xquery), written from this project's calls. */
package oracle.xml.xquery;

/** Makes entity resolvers; obtained from OXQConnection.createEntityResolverFactory. */
public abstract class OXQEntityResolverFactory {
    public abstract OXQEntityResolver createResolver();
}
