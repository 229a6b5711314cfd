/* Stand-in for the older XQuery engine dialect's compiler (weblogic.xml.query.compiler.parser), a thin adapter over the oracle.xml.xquery stand-in, written from this project's calls. */
package weblogic.xml.query.compiler.parser;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.compiler.parser.XQueryCompilerBase;
import oracle.xml.xquery.compiler.parser.XQueryParserBase;
import oracle.xml.xquery.operators.Operator;

import weblogic.xml.query.compiler.Expression;
import weblogic.xml.query.compiler.ForLetVariable;
import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.operators.UserDefinedFunction;
import weblogic.xml.query.xdbc.Context;

/** Compiles a parsed query with the oracle.xml.xquery stand-in. */
public class XQueryCompiler {
    /** Compiles the tree of a parse made by XQueryParser; null when it came from elsewhere. */
    public Result compileQuery(XQueryAST ast, Context ctx) throws XQueryException {
        XQueryParserBase.Result parsed = XQueryParser.resultOf(ast);
        if (parsed == null || parsed.getErrorCount() > 0) {
            return null;
        }
        try {
            return new Result(new oracle.xml.xquery.compiler.parser.XQueryCompiler(parsed).compileQuery());
        } catch (Exception e) {
            if (e instanceof oracle.xml.xquery.exceptions.XQueryException) {
                throw XQueryException.from((oracle.xml.xquery.exceptions.XQueryException) e);
            }
            throw new XQueryException(String.valueOf(e.getMessage()), null);
        }
    }

    /** A compiled module: its global variables, functions and main expression. */
    public static class Result {
        private final List<ForLetVariable> m_variables = new ArrayList<ForLetVariable>();
        private final List<UserDefinedFunction> m_functions = new ArrayList<UserDefinedFunction>();
        private final Expression m_expression;

        Result(XQueryCompilerBase.Result result) {
            oracle.xml.xquery.xdbc.Context ctx = result.getCompilerContext();
            for (Object v : ctx.getAllVariables().values()) {
                int kind = ((Variable) v).getKind();
                if (kind == Variable.KIND_GLOBAL || kind == Variable.KIND_EXTERNAL) {
                    m_variables.add(new ForLetVariable((Variable) v));
                }
            }
            for (Operator op : ctx.getOperatorManager().getAllOperators()) {
                if (op instanceof oracle.xml.xquery.operators.UserDefinedFunction) {
                    m_functions.add(new UserDefinedFunction((oracle.xml.xquery.operators.UserDefinedFunction) op));
                }
            }
            m_expression = result.getExpression() == null ? null : new Expression(result.getExpression());
        }

        public List<ForLetVariable> getGlobalVariables() {
            return m_variables;
        }

        /** The user-defined functions (Operator of kind 2). */
        public List<UserDefinedFunction> getFunctions() {
            return m_functions;
        }

        public Expression getExpression() {
            return m_expression;
        }
    }
}
