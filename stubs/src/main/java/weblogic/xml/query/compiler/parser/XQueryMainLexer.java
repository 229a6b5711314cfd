/* Stand-in for the older XQuery engine dialect's lexer (weblogic.xml.query.compiler.parser), a thin adapter over the oracle.xml.xquery stand-in, written from this project's calls. */
package weblogic.xml.query.compiler.parser;

import java.io.Reader;

/** The lexer of a query; the parser made from it reads the query. */
public class XQueryMainLexer {
    private final Reader m_reader;

    public XQueryMainLexer(Reader reader) {
        m_reader = reader;
    }

    Reader getReader() {
        return m_reader;
    }
}
