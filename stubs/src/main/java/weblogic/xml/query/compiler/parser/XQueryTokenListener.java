/* Stand-in for the older XQuery engine dialect's token listener (weblogic.xml.query.compiler.parser), a thin adapter over the oracle.xml.xquery stand-in, written from this project's calls. */
package weblogic.xml.query.compiler.parser;

/** Receives each token as it is lexed. */
public interface XQueryTokenListener {
    void giveToken(XQueryToken token);

    void giveToken(short kind, String text, int position);
}
