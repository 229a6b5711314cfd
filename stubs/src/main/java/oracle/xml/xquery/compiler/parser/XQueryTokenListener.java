/* Stand-in for the XQuery engine's token listener (oracle.xml.xquery.compiler.parser.XQueryTokenListener), written from this project's calls. */
package oracle.xml.xquery.compiler.parser;

/** Receives every lexed token, hidden ones included, in source order. */
public interface XQueryTokenListener {
    void giveToken(XQueryToken token);
}
