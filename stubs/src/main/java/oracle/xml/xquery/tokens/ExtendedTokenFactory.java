/* Stand-in for the XQuery engine's extended token factory (oracle.xml.xquery.tokens), written from this project's calls. */
package oracle.xml.xquery.tokens;

/** The token factory a Context hands out. */
public class ExtendedTokenFactory extends TokenFactory {
    public static final ExtendedTokenFactory INSTANCE = new ExtendedTokenFactory();
}
