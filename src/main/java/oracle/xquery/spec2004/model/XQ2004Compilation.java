/*
 * Compiles XQuery text read from a Reader by parsing it, compiling it, normalizing it and then
 * type checking it, and gathers the tokens and reported issues into one Result. Listeners placed
 * on the parser and the context write into that shared Result while parsing and compiling run.
 * Normalization and type checking run only when the compiler returned a result and no issue was
 * recorded. Each of those steps handles global variables first, then functions, then the main
 * expression, and each step runs only if the one before it returned true. A thrown XQueryException
 * becomes an issue, while any other Throwable is only logged, so the caller always gets back
 * whatever was gathered.
 */
package oracle.xquery.spec2004.model;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.tip.tools.ide.utils.LogUtil;

import weblogic.xml.query.compiler.Expression;
import weblogic.xml.query.compiler.ForLetVariable;
import weblogic.xml.query.compiler.TypeChecker;
import weblogic.xml.query.compiler.normalizer.XQueryNormalizer;
import weblogic.xml.query.compiler.parser.XQueryToken;
import weblogic.xml.query.compiler.parser.XQueryTokenListener;
import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQueryExceptionListener;
import weblogic.xml.query.exceptions.XQueryTypeWarning;
import weblogic.xml.query.exceptions.XQueryWarning;
import weblogic.xml.query.exceptions.XQueryWarningListener;
import weblogic.xml.query.operators.ImplementationDetails;
import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.operators.Routine;
import weblogic.xml.query.operators.UserDefinedFunction;
import weblogic.xml.query.update.compiler.XQSENormalizer;
import weblogic.xml.query.xdbc.Context;

/**
 * This class contains functions related to compiling XQuery 2004
 */
public class XQ2004Compilation {
  /**
   * Has no instances, since all of its behaviour is in static methods.
   */
  private XQ2004Compilation() {
  }

  /** Runs a complete compile (including normalize and type check)
   * synchronously on the given XQuery text.
   */
  public static Result compileXQuery2004(Reader xquery) {
    // Declared final so that the anonymous listeners below can add to it, and it is returned even
    // when a later stage throws.
    final Result result = new Result();

    try {
      Context xdbcCtx = new Context();
      weblogic.xml.query.compiler.parser.XQueryMainLexer lex = new weblogic.xml.query.compiler.parser.XQueryMainLexer(xquery);
      weblogic.xml.query.compiler.parser.XQueryParser parser = weblogic.xml.query.compiler.parser.XQueryParser.create(lex, xdbcCtx);

      // Each token the parser hands over is appended to the Result in the order it arrives, and
      // the overload that takes kind, text and position is ignored.
      parser.setTokenListener(new XQueryTokenListener() {
        public void giveToken(XQueryToken xQueryToken) {
          result.getAllTokens().add(xQueryToken);
        }

        public void giveToken(short kind, String text, int position) {
        }
      });

      // Each exception reported through the context is stored as an issue, and this listener does
      // not rethrow it.
      xdbcCtx.setExceptionListener(new XQueryExceptionListener() {
        public void giveException(XQueryException e) throws XQueryException {
          result.getIssues().add(new XQ2004CompilationIssue(e));
        }
      });

      // Type warnings are dropped, and any other warning is stored in the same list as the errors.
      xdbcCtx.setWarningListener(new XQueryWarningListener() {
        public void giveWarning(XQueryWarning xQueryWarning) {
          if (!(xQueryWarning instanceof XQueryTypeWarning)) {
            result.getIssues().add(new XQ2004CompilationIssue(xQueryWarning));
          }
        }
      });

      weblogic.xml.query.compiler.parser.XQueryParser.Result parserResult = parser.parseQuery();

      weblogic.xml.query.compiler.parser.XQueryCompiler compiler = new weblogic.xml.query.compiler.parser.XQueryCompiler();
      weblogic.xml.query.compiler.parser.XQueryCompiler.Result compilerResult = compiler.compileQuery(parserResult.getAST(), xdbcCtx);

      // Any recorded issue, a plain warning included, skips all normalization and type checking.
      if (compilerResult != null && result.getIssues().size() == 0) {
        boolean res = normalizeGlobalVariables(compilerResult.getGlobalVariables());
        if (res)
          res = normalizeFunctions(compilerResult.getFunctions().iterator());
        if (compilerResult.getExpression() != null && res)
          res = normalizeExpression(compilerResult.getExpression());

        if (res)
          res = typeCheckGlobalVariables(compilerResult.getGlobalVariables(), true);
        if (res)
          res = typeCheckFunctions(compilerResult.getFunctions().iterator(), true);
        if (compilerResult.getExpression() != null && res)
          typeCheckExpression(compilerResult.getExpression(), true);
      }
    } catch (XQueryException e) {
      result.getIssues().add(new XQ2004CompilationIssue(e));
    } catch (Throwable t) {
      // Other failures are only logged, and the tokens and issues collected before the failure
      // stay in the Result.
      LogUtil.logStackTrace(XQ2004Compilation.class.getName(), t);
    }
    return result;
  }

  /**
   * With no global variables this returns true without creating a normalizer, and otherwise it
   * returns the normalizer's verdict.
   */
  private static boolean normalizeGlobalVariables(List<ForLetVariable> globalVars) throws XQueryException {
    if (!globalVars.isEmpty()) {
      XQueryNormalizer normalizer = new XQueryNormalizer();
      return normalizer.normalizeGlobalVariables(globalVars);
    }
    return true;
  }

  /**
   * Operators whose kind is 2 are normalized as user-defined functions, and kind 3 routines are
   * normalized only when their implementation is XQSE; other kinds are skipped. The XQSE
   * normalizer is built on the first XQSE routine and wraps the same XQuery normalizer. The first
   * failure returns false and leaves the remaining operators untouched.
   */
  private static boolean normalizeFunctions(Iterator i) throws XQueryException {
    XQueryNormalizer xqueryNormalizer = new XQueryNormalizer();
    XQSENormalizer xqseNormalizer = null;
    while (i.hasNext()) {
      Operator op = (Operator)i.next();
      // kind 2: user-defined function
      if (op.getKind() == 2) {
        final UserDefinedFunction udf = (UserDefinedFunction)op;
        if (!xqueryNormalizer.normalizeUserDefinedFunction(udf))
          return false;
      }
      // kind 3: routine
      else if (op.getKind() == 3) {
        final Routine routine = (Routine)op;
        final ImplementationDetails implDetails = routine.getImplementationDetails();
        if (implDetails.getImplementation() == ImplementationDetails.Implementation.XQSE) {
          if (xqseNormalizer == null)
            xqseNormalizer = new XQSENormalizer(xqueryNormalizer);
          if (!xqseNormalizer.normalizeXQSERoutine(routine))
            return false;
        }
      }
    }
    return true;
  }

  private static boolean normalizeExpression(Expression parsedExpression) throws XQueryException {
    XQueryNormalizer xqueryNormalizer = new XQueryNormalizer();
    return xqueryNormalizer.normalizeExpression(parsedExpression);
  }

  /**
   * One checker is created with the given mode, and it checks the sequence expression of each
   * global variable in list order, stopping at the first one that fails.
   */
  private static boolean typeCheckGlobalVariables(List<ForLetVariable> globalVars, boolean typeCheckingMode) throws XQueryException {
    if (!globalVars.isEmpty()) {
      TypeChecker xqueryTypeChecker = TypeChecker.createInstance(typeCheckingMode, true);
      for (ForLetVariable globalVar : globalVars) {
        if (!xqueryTypeChecker.typeCheck(globalVar.getSequence()))
          return false;
      }
    }
    return true;
  }

  /**
   * Only kind 2 user-defined functions are type checked here, and routines are passed over.
   */
  private static boolean typeCheckFunctions(Iterator i, boolean typeCheckingMode) throws XQueryException {
    TypeChecker xqueryTypeChecker = TypeChecker.createInstance(typeCheckingMode, true);
    while (i.hasNext()) {
      Operator op = (Operator)i.next();
      // kind 2: user-defined function
      if (op.getKind() == 2) {
        if (!xqueryTypeChecker.typeCheck((UserDefinedFunction)op))
          return false;
      }
    }
    return true;
  }

  private static boolean typeCheckExpression(Expression expr, boolean typeCheckingMode) throws XQueryException {
    TypeChecker xqueryTypeChecker = TypeChecker.createInstance(typeCheckingMode, true);
    return xqueryTypeChecker.typeCheck(expr);
  }

  /**
   * The lists are handed out directly: compileXQuery2004 fills them through the getters, and
   * callers keep these same list objects.
   */
  public static class Result {
    private List<XQ2004CompilationIssue> issues = new ArrayList<XQ2004CompilationIssue>();
    private List<XQueryToken> allTokens = new ArrayList<XQueryToken>();

    public List<XQ2004CompilationIssue> getIssues() {
      return issues;
    }

    public List<XQueryToken> getAllTokens() {
      return allTokens;
    }
  }
}
