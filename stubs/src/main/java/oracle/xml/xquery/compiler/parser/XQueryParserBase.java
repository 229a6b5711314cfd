/* Stand-in for the XQuery engine's parser entry (oracle.xml.xquery.compiler.parser.XQueryParserBase), written from this project's calls. */
package oracle.xml.xquery.compiler.parser;

import java.io.IOException;
import java.io.Reader;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.xdbc.Context;

/**
 * Parses a query read from an entity. Every token, hidden ones included, is handed to the token
 * listener in source order; errors go to the context's exception listener, and the result holds
 * the (possibly partial) syntax tree and the error count.
 */
public abstract class XQueryParserBase implements XQueryTokenTypes {
    protected final String mText;
    protected final Context mContext;
    protected final String mURI;
    protected XQueryTokenListener mTokenListener;

    protected XQueryParserBase(String text, Context ctx, String uri) {
        mText = text;
        mContext = ctx;
        mURI = uri;
    }

    /** A parser over the text of the entity, reporting to ctx. */
    public static XQueryParserBase create(OXQEntity entity, Context ctx)
        throws IOException, InstantiationException, IllegalAccessException {
        StringBuilder text = new StringBuilder();
        Reader reader = entity.getReader();
        if (reader != null) {
            char[] buf = new char[8192];
            for (int n = reader.read(buf); n >= 0; n = reader.read(buf)) {
                text.append(buf, 0, n);
            }
        }
        String uri = entity.getSystemId();
        if (uri == null && ctx != null && ctx.getBaseURI() != null) {
            uri = ctx.getBaseURI().serialize();
        }
        return new XQueryParser(text.toString(), ctx, uri);
    }

    public void setTokenListener(XQueryTokenListener listener) {
        mTokenListener = listener;
    }

    /** Parses a main or library module. */
    public abstract Result parseQuery() throws XQueryException;

    /** The outcome of a parse. */
    public static class Result {
        private final XQueryAST mAST;
        private final int mErrorCount;
        private final Context mContext;
        private final boolean mIsSubExpression;
        private final String mURI;

        Result(XQueryAST ast, int errorCount, Context ctx, boolean isSubExpression, String uri) {
            mAST = ast;
            mErrorCount = errorCount;
            mContext = ctx;
            mIsSubExpression = isSubExpression;
            mURI = uri;
        }

        /** The syntax tree; partial when there were errors. */
        public XQueryAST getAST() {
            return mAST;
        }

        public int getErrorCount() {
            return mErrorCount;
        }

        public Context getContext() {
            return mContext;
        }

        boolean isSubExpression() {
            return mIsSubExpression;
        }

        String getURI() {
            return mURI;
        }
    }
}
