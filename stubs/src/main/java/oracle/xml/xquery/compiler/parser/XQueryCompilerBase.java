/* Stand-in for the XQuery engine's compiler base (oracle.xml.xquery.compiler.parser.XQueryCompilerBase), written from this project's calls. */
package oracle.xml.xquery.compiler.parser;

import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.operators.LibraryModule;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.xdbc.Context;

/** Base of the compile step. */
public abstract class XQueryCompilerBase implements XQueryTokenTypes {

    /** A compiled module or expression. */
    public static class Result {
        private final Expression mExpression;
        private final Context mContext;
        private final List<Pair<XQuerySourceLocation, LibraryModule>> mModuleImports;
        private final int mErrorCount;

        Result(Expression expression, Context ctx, List<Pair<XQuerySourceLocation, LibraryModule>> imports,
               int errorCount) {
            mExpression = expression;
            mContext = ctx;
            mModuleImports = imports;
            mErrorCount = errorCount;
        }

        /** The compiled module (its context is the one after the prolog) or expression. */
        public Expression getExpression() {
            return mExpression;
        }

        /** The static context after the prolog: its namespaces, variables and functions. */
        public Context getCompilerContext() {
            return mContext;
        }

        /** The library modules imported by the prolog, with the place of each import. */
        public List<Pair<XQuerySourceLocation, LibraryModule>> getModuleImports() {
            return mModuleImports;
        }

        public int getErrorCount() {
            return mErrorCount;
        }
    }
}
