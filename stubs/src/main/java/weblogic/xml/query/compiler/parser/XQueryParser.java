/* Stand-in for the older XQuery engine dialect's parser (weblogic.xml.query.compiler.parser), a thin adapter over the oracle.xml.xquery stand-in, written from this project's calls. */
package weblogic.xml.query.compiler.parser;

import java.util.Map;
import java.util.WeakHashMap;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.compiler.parser.XQueryParserBase;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.xdbc.Context;

/** Parses a query with the oracle.xml.xquery stand-in, handing on its tokens in this dialect. */
public class XQueryParser {
    /** Parse results by tree, for the compiler. */
    private static final Map<XQueryAST, XQueryParserBase.Result> c_results = new WeakHashMap<XQueryAST, XQueryParserBase.Result>();

    private final XQueryMainLexer m_lexer;
    private final Context m_context;
    private XQueryTokenListener m_listener;

    private XQueryParser(XQueryMainLexer lexer, Context ctx) {
        m_lexer = lexer;
        m_context = ctx;
    }

    public static XQueryParser create(XQueryMainLexer lexer, Context ctx) {
        return new XQueryParser(lexer, ctx);
    }

    public void setTokenListener(XQueryTokenListener listener) {
        m_listener = listener;
    }

    /** Parses the query; errors go to the context's listener, a failure to read throws. */
    public Result parseQuery() throws XQueryException {
        try {
            XQueryParserBase parser = XQueryParserBase.create(new OXQEntity(m_lexer.getReader(), "application/xquery"), m_context.getContext());
            if (m_listener != null) {
                parser.setTokenListener(new oracle.xml.xquery.compiler.parser.XQueryTokenListener() {
                    public void giveToken(oracle.xml.xquery.compiler.parser.XQueryToken token) {
                        m_listener.giveToken(new XQueryToken(token));
                    }
                });
            }
            XQueryParserBase.Result result = parser.parseQuery();
            synchronized (c_results) {
                c_results.put(result.getAST(), result);
            }
            return new Result(result.getAST());
        } catch (Exception e) {
            if (e instanceof oracle.xml.xquery.exceptions.XQueryException) {
                throw XQueryException.from((oracle.xml.xquery.exceptions.XQueryException) e);
            }
            throw new XQueryException(String.valueOf(e.getMessage()), null);
        }
    }

    static XQueryParserBase.Result resultOf(XQueryAST ast) {
        synchronized (c_results) {
            return c_results.get(ast);
        }
    }

    /** The outcome of a parse. */
    public static class Result {
        private final XQueryAST m_ast;

        Result(XQueryAST ast) {
            m_ast = ast;
        }

        public XQueryAST getAST() {
            return m_ast;
        }
    }
}
