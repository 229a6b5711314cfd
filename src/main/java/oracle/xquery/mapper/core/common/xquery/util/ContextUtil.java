package oracle.xquery.mapper.core.common.xquery.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.QNameUtil;

/**
 * Helper methods for working with the xdbcContext.
 */
public class ContextUtil {

    /**
     * Gets variable type from specified context.
     * @param context the context
     * @param varName the qname of variable to find type for.
     * @return variable type or {@code XQueryType.ANYTYPE} if it is impossible to determine variable type.
     */
    public static XQueryType getVarType(final Context context, final QName varName) {
        Map vars = context.getAllVariables();
        Variable var = null;

        Iterator iterator = vars.values().iterator();

        while (iterator.hasNext()) {
            Variable value = (Variable) iterator.next();
            // QName equality compares namespace URI and local part but not the prefix; the first
            // match wins.
            if (value.getName().asQName().equals(varName)) {
                var = value;
                break;
            }
        }

        return var != null ? var.returnType(true) : XQueryType.ANYTYPE;
    }

    /**
     * Tests if the specified variable is specified in context.
     * @param context the context to check
     * @param varName the name of variable
     * @return <tt>true</tt> if the specified variable found; <tt>false</tt> - otherwise
     */
    public static boolean hasVariable(final Context context, final QName varName) {
        Map vars = context.getAllVariables();
        for (Object vrbl : vars.values()) {
            Variable value = (Variable) vrbl;
            // Same match rule as getVarType: namespace and local part, prefix ignored.
            if (value.getName().asQName().equals(varName)) {
                return true;
            }
        }
        return false;
    }

    public static QName resolveUriByPrefix(QName qName, final Context context) {
        String prefix = qName.getPrefix();
        // A blank prefix is returned as is, and so is an unresolved one. A resolved prefix
        // replaces any existing URI.
        if ("".equals(prefix.trim())) {
            return qName;
        } else {
            String nsUri = context.getNamespace(prefix);
            if (nsUri != null) {
                return new QName(nsUri, qName.getLocalPart(), qName.getPrefix());
            } else {
                return qName;
            }
        }
    }

    public static QName resolveUriByPrefix(final QName qName, final Context context,
                                   final String defaultUri) {
        String prefix = qName.getPrefix();
        // The empty prefix is looked up as well. When nothing resolves, defaultUri replaces the
        // existing URI, and a null defaultUri gives an empty URI.
        String nsUri = context.getNamespace(prefix);
        if (nsUri != null) {
            return new QName(nsUri, qName.getLocalPart(), prefix);
        } else {
            return new QName(defaultUri, qName.getLocalPart(), prefix);
        }
    }

    public static QName resolvePrefixByUri(QName qName, final Context context) {
        String uri = qName.getNamespaceURI();
        // A blank URI is never looked up, and an unmapped URI leaves the name unchanged.
        if (uri != null && !"".equals(uri.trim())) {
            String prefix = context.getPrefix(uri);
            if (prefix != null) {
                return new QName(qName.getNamespaceURI(), qName.getLocalPart(), prefix);
            }
        }
        return qName;
    }

    /**
     * Returns prefix from context as it would be displayed on source tree.
     */
    public static String findPrefixFromContext(final String uri, final Context context) {
        if (context == null) {
            return null;
        }
        return context.getPrefix(uri);
    }

    /**
     * Returns guaranteed-unique variable name.
     * @param ctx context to obtain the list of defined variables from
     * @param var variable name to check for
     * @return the guaranteed-unique name
     */
    public static String getUniqueVarName(final Context ctx, final String var) {
        // find vars, defined in context
        Map vars = ctx.getAllVariables();
        // Suffixes start at 0 here: if "x" and "x0" are taken, the result is "x1". Only local
        // parts are compared, so a variable in another namespace still blocks the name. Every
        // rename restarts the scan from the first variable.
        boolean found = true;
        int n = 0;
        String currVar = var;

        // loop while variable found
        while (found) {
            found = false;
            for (Object vrbl : vars.values()) {
                Variable value = (Variable) vrbl;
                if (value.getName().asQName().getLocalPart().equals(currVar)) {
                    found = true;
                    currVar = var + n++;
                    break;
                }
            }
        }
        return currVar;
    }

    /**
     * Returns guaranteed-unique variable name.
     * @param ast AST to check given name for
     * @param ctx context to obtain the list of defined variables from
     * @param var variable name to check for
     * @return the guaranteed-unique name
     * @see ContextUtil#getUniqueVarName(XQueryASTWrapperNode, oracle.xml.xquery.xdbc.Context, String, java.util.Set)
     */
    public static String getUniqueVarName(final XQueryASTWrapperNode ast, final Context ctx, final String var) {
        return getUniqueVarName(ast, ctx, var, null);
    }

    /**
     * Always returns <tt>null</tt>.
     * @param qname the qname of a simple type
     * @param xdbcCtx the context
     * @return <tt>null</tt>
     */
    public static String getSchemaLocationForNamedType(final QName qname, final Context xdbcCtx) {
        return null;
    }

    /**
     * Returns guaranteed-unique variable name.
     * @param ast AST to check given name for
     * @param ctx context to obtain the list of defined variables from
     * @param var variable name to check for
     * @param reserved additional names that must not be used; may be <tt>null</tt>
     * @return the guaranteed-unique name
     */
    public static String getUniqueVarName(final XQueryASTWrapperNode ast, final Context ctx, String var,
                                          final Set<QName> reserved) {
        // find vars, defined in context
        final Map vars = ctx.getAllVariables();
        boolean found = true;
        // Suffixes start at 1 here, unlike the context-only overload, so a taken "x" becomes "x1".
        int n = 1;
        String currVar = var;

        // loop while variable found in context, AST or reserved names
        while (found) {
            found = false;

            // variables defined in the context
            for (Object vrbl : vars.values()) {
                Variable value = (Variable) vrbl;

                if (value.getName().asQName().getLocalPart().equals(currVar)) {
                    found = true;
                    currVar = var + n++;
                    break;
                }
            }

            // then variables referenced in the AST
            if (!found && findVar(ast, currVar)) {
                found = true;
                currVar = var + n++;
            }

            if (!found && reserved != null) {
                for (QName seenVar : reserved) {
                    // Without a break, later reserved names are compared against the new
                    // candidate, which can skip a suffix. The outer loop still re-verifies the
                    // final name against all three sources.
                    if (currVar.equals(seenVar.getLocalPart())) {
                        found = true;
                        currVar = var + n++;
                    }
                }
            }
        }
        return currVar;
    }

    private static boolean findVar(final XQueryASTWrapperNode node, final String var) {
        // node type 370 is a variable name node
        if (node.getType() == 370) {
            final QName refVar = QNameUtil.qnameFromToken(
                    node.getChildren().get(0).getToken());
            if (var.equals(refVar.getLocalPart())) {
                return true;
            }
        } else {
            // A variable-name node's own children are not searched. The search is depth-first and
            // stops at the first match.
            for (XQueryASTWrapperNode child : node.getChildren()) {
                boolean found = findVar(child, var);
                if (found) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the minimum arity of the function with the specified name.
     * @param fnName the qname of function to get minimum arity for
     * @param xdbcContext xdbc context
     * @return the minimum arity of the function
     */
    public static int getMinFuncParamCount(final QName fnName, final Context xdbcContext) {
        return getMinOrMaxParamCount(fnName, xdbcContext, false);
    }

    /**
     * Returns the maximum arity of the function with the specified name.
     * @param fnName the qname of function to get maximum arity for
     * @param xdbcContext xdbc context
     * @return the maximum arity of the function
     */
    public static int getMaxFuncParamCount(QName fnName, Context xdbcContext) {
        return getMinOrMaxParamCount(fnName, xdbcContext, true);
    }

    private static int getMinOrMaxParamCount(final QName fnName, final Context xdbcCtxt,
                                             final boolean returnMax) {
        // These sentinels come back unchanged when no operator matches. The max form then returns
        // Integer.MIN_VALUE and the min form Integer.MAX_VALUE, so callers must treat those as not
        // found.
        int maxParamCount = Integer.MIN_VALUE;
        int minParamCount = Integer.MAX_VALUE;
        // concat is special-cased with a fixed arity range
        QName concatName = new QName("http://www.w3.org/2005/xpath-functions", "concat");
        // QName equality ignores the prefix, so any prefix works here. fnName must carry the
        // functions namespace URI to take this branch.
        if (concatName.equals(fnName)) {
            maxParamCount = 100;
            minParamCount = 2;
        } else {
            QNameToken soughtQName = xdbcCtxt.getTokenFactory().createQName(fnName);
            Collection operators = xdbcCtxt.getOperatorManager().getAllOperators();
            for (Object t : operators) {
                Operator operator = (Operator) t;
                QNameToken operatorQName = operator.getName();
                int operatorMaxParamCount;
                int operatorMinParamCount;
                if (soughtQName.equals(operatorQName)) {

                    // variable-arity operators report their arity as a range
                    if (operator.isBaseOperator() && ((BaseOperator) operator).isVariableArity()) {
                        // The range holds the minimum at index 0 and the maximum at index 1.
                        int[] operatorArityRange = ((BaseOperator) operator).getVariableArityRange();
                        operatorMinParamCount = operatorArityRange[0];
                        operatorMaxParamCount = operatorArityRange[1];
                    } else {
                        operatorMinParamCount = operatorMaxParamCount = operator.getArity();
                    }
                    // Operators sharing a name widen the range: arities 1 and 3 give min 1 and max
                    // 3.
                    minParamCount = Math.min(operatorMinParamCount, minParamCount);
                    maxParamCount = Math.max(operatorMaxParamCount, maxParamCount);
                }
            }
        }
        if (returnMax) {
            return maxParamCount;
        } else {
            return minParamCount;
        }
    }

    public static void checkXQEngineException(final Exception e) {
        // Only the top stack frame decides. An exception with a null or empty stack trace is
        // always rethrown, wrapped in RuntimeException.
        if ((e.getStackTrace() != null) && (e.getStackTrace().length > 0)) {
            StackTraceElement firstElement = e.getStackTrace()[0];
            String className = firstElement.getClassName();
            if (className.startsWith("oracle.xml.xquery")) {
                // exceptions raised inside the XQuery engine are swallowed
                return;
            }
        }
        throw new RuntimeException(e);
    }

}
