/* Stand-in for the XQuery engine's compiler (oracle.xml.xquery.compiler.parser.XQueryCompiler), written from this project's calls. */
package oracle.xml.xquery.compiler.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.xml.xquery.compiler.BoundarySpacePolicy;
import oracle.xml.xquery.compiler.CastExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.compiler.ParameterVariable;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.VariableRef;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryExceptionListener;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.operators.LibraryModule;
import oracle.xml.xquery.operators.LibraryModuleLoader;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.operators.UserDefinedFunction;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeAltNode;
import oracle.xml.xquery.types.XQueryTypeComplexNode;
import oracle.xml.xquery.types.XQueryTypeElementNode;
import oracle.xml.xquery.types.XQueryTypeElementOrAttributeNode;
import oracle.xml.xquery.types.XQueryTypeManager;
import oracle.xml.xquery.types.XQueryTypeNode;
import oracle.xml.xquery.types.XQueryTypeSeqNode;
import oracle.xml.xquery.types.XQueryTypeSimpleNode;
import oracle.xml.xquery.types.XQueryTypeStarNode;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.xdbc.Context;

/**
 * The compile step: walks the syntax tree and hangs on each node a compiled node that knows the
 * static context in scope there (prolog namespaces and variables, function parameters, FLWOR
 * variables) and a static type taken from declared types, literals and function signatures, with
 * path steps typed from the schema types before them and fn:data atomizing to the simple content type.
 */
public class XQueryCompiler extends XQueryCompilerBase {
    private final XQueryParserBase.Result mParse;
    private final List<Pair<XQuerySourceLocation, LibraryModule>> mImports =
        new ArrayList<Pair<XQuerySourceLocation, LibraryModule>>();
    private XQueryExceptionListener mListener;
    /** Namespaces whose functions must all be known: local, the module's own, imported modules'. */
    private final Set<String> mUserNamespaces = new HashSet<String>(Collections.singleton(Context.LOCAL_NS));
    private int mErrorCount;

    public XQueryCompiler(XQueryParserBase.Result parseResult) {
        mParse = parseResult;
    }

    private Context baseContext() {
        Context ctx = mParse.getContext() != null ? mParse.getContext() : new Context();
        mListener = ctx.getExceptionListener();
        return ctx;
    }

    /** Compiles a main or library module. */
    public Result compileQuery() throws XQueryException {
        Context prolog = new Context(baseContext());
        XQueryAST root = mParse.getAST();
        Expression moduleExpr = new Expression(prolog, Expression.KIND_MODULE, null);
        for (XQueryAST module : root.getChildren()) {
            if (module.getType() != MAIN_MODULE && module.getType() != LIBRARY_MODULE) {
                continue;
            }
            for (XQueryAST part : module.getChildren()) {
                if (part.getType() == MODULE_DECL) {
                    prolog.addNamespace(part.getChild(0).getText(), unquote(part.getChild(1)));
                    mUserNamespaces.add(unquote(part.getChild(1)));
                } else if (part.getType() == PROLOG) {
                    compileProlog(part, prolog);
                } else if (part.getType() == QUERY_BODY && part.getChildCount() > 0) {
                    Expression body = compile(part.getChild(0), prolog);
                    part.setTreeNode(body);
                    moduleExpr.setReturnType(body.returnType(true));
                }
            }
            module.setTreeNode(moduleExpr);
        }
        root.setTreeNode(moduleExpr);
        return new Result(moduleExpr, prolog, mImports, mErrorCount);
    }

    /** Compiles an expression parsed on its own, in the parser's context. */
    public Result compileSubExpressionEntryPoint(boolean inMainModule, boolean inFunctionBody) throws XQueryException {
        Context ctx = baseContext();
        XQueryAST root = mParse.getAST();
        XQueryAST module = root.getChild(0);
        XQueryAST body = module.getChild(0);
        Expression expr = compile(body.getChild(0), ctx);
        body.setTreeNode(expr);
        module.setTreeNode(expr);
        root.setTreeNode(expr);
        return new Result(expr, ctx, mImports, mErrorCount);
    }

    // ---- prolog ----

    private void compileProlog(XQueryAST prolog, Context ctx) throws XQueryException {
        // first the declarations that later ones may refer to, then variables and function bodies in order
        for (XQueryAST decl : prolog.getChildren()) {
            switch (decl.getType()) {
                case NAMESPACE_DECL:
                    ctx.addNamespace(decl.getChild(0).getText(), unquote(decl.getChild(1)));
                    break;
                case DEFAULT_NAMESPACE_DECL:
                    if (decl.getChild(0).getType() == FUNCTION) {
                        ctx.setDefaultFunctionNamespace(unquote(decl.getChild(1)));
                    } else {
                        ctx.setDefaultElementNamespace(unquote(decl.getChild(1)));
                    }
                    break;
                case BOUNDARY_SPACE_DECL:
                    ctx.setBoundarySpacePolicy(decl.getChild(0).getText().equals("preserve")
                        ? BoundarySpacePolicy.PRESERVE : BoundarySpacePolicy.STRIP);
                    break;
                case SCHEMA_IMPORT:
                    importSchema(decl, ctx);
                    break;
                case MODULE_IMPORT:
                    importModule(decl, ctx);
                    break;
                case FUNCTION_DECL:
                case PROCEDURE_DECL:
                    declareFunction(decl, ctx);
                    break;
                default:
                    break;
            }
        }
        for (XQueryAST decl : prolog.getChildren()) {
            if (decl.getType() == VAR_DECL) {
                declareVariable(decl, ctx);
            } else if (decl.getType() == FUNCTION_DECL || decl.getType() == PROCEDURE_DECL) {
                compileFunctionBody(decl, ctx);
            }
        }
    }

    private void importSchema(XQueryAST decl, Context ctx) throws XQueryException {
        int i = 0;
        XQueryAST first = decl.getChild(0);
        String ns;
        if (first.getType() == QNAME) {
            ns = unquote(decl.getChild(1));
            ctx.addNamespace(first.getText(), ns);
            i = 2;
        } else if (first.getType() == DEFAULT) {
            ns = unquote(decl.getChild(1));
            ctx.setDefaultElementNamespace(ns);
            i = 2;
        } else {
            ns = unquote(first);
            i = 1;
        }
        List<String> locations = new ArrayList<String>();
        for (; i < decl.getChildCount(); i++) {
            locations.add(unquote(decl.getChild(i)));
        }
        try {
            ctx.getSchemaManager().addSchema(ns, locations);
        } catch (XQueryException e) {
            error(decl, e.getMessage());
        }
    }

    private void importModule(XQueryAST decl, Context ctx) throws XQueryException {
        int i = 0;
        if (decl.getChild(0).getType() == QNAME) {
            i = 1;
        }
        String ns = unquote(decl.getChild(i));
        if (i == 1) {
            ctx.addNamespace(decl.getChild(0).getText(), ns);
        }
        List<String> locations = new ArrayList<String>();
        for (i++; i < decl.getChildCount(); i++) {
            locations.add(unquote(decl.getChild(i)));
        }
        LibraryModuleLoader loader = ctx.getOperatorManager().getModuleLoader();
        if (loader == null || locations.isEmpty()) {
            return;
        }
        XQuerySourceLocation where = location(decl);
        try {
            LibraryModule module = loader.loadModule(ctx, ns, locations, where);
            if (module == null) {
                error(decl, "XQST0059: cannot find module \"" + ns + "\"");
                return;
            }
            LibraryModuleLoader.importModule(ctx, module);
            mUserNamespaces.add(ns);
            mImports.add(new Pair<XQuerySourceLocation, LibraryModule>(where, module));
        } catch (XQueryException e) {
            error(decl, e.getMessage());
        }
    }

    private void declareFunction(XQueryAST decl, Context ctx) throws XQueryException {
        List<ParameterVariable> params = new ArrayList<ParameterVariable>();
        XQueryType returnType = null;
        boolean external = false;
        for (XQueryAST child : decl.getChildren()) {
            if (child.getType() == PARAM_LIST) {
                for (XQueryAST param : child.getChildren()) {
                    XQueryAST var = param.getChild(0);
                    if (var == null || var.getType() != VAR_REF) {
                        continue;
                    }
                    XQueryAST type = param.getChild(1);
                    ParameterVariable pv = new ParameterVariable(variableName(var), params.size(),
                        type == null ? null : sequenceType(type.getChild(0), ctx), ctx, location(var));
                    params.add(pv);
                    param.setTreeNode(pv);
                }
            } else if (child.getType() == SEQUENCE_TYPE) {
                returnType = sequenceType(child, ctx);
            } else if (child.getType() == EXTERNAL) {
                external = true;
            }
        }
        QNameToken name = qname(decl.getChild(0), ctx, true);
        UserDefinedFunction f = new UserDefinedFunction(name, params, returnType, external, location(decl));
        ctx.getOperatorManager().addOperator(f);
        mFunctions.put(decl, f);
    }

    private final Map<XQueryAST, UserDefinedFunction> mFunctions = new HashMap<XQueryAST, UserDefinedFunction>();

    private void compileFunctionBody(XQueryAST decl, Context ctx) throws XQueryException {
        UserDefinedFunction f = mFunctions.get(decl);
        Context scope = new Context(ctx);
        if (f != null) {
            for (ParameterVariable p : f.getParameters()) {
                scope.addVariable(p);
            }
        }
        for (XQueryAST child : decl.getChildren()) {
            if (child.getType() == PARAM_LIST) {
                for (XQueryAST param : child.getChildren()) {
                    if (param.getChild(0) != null && param.getChild(0).getType() == VAR_REF) {
                        Variable v = scope.getVariable(variableName(param.getChild(0)));
                        param.getChild(0).setTreeNode(v == null ? null : declaration(scope, v));
                    }
                }
            } else if (child.getType() == ENCLOSED_EXPR) {
                Expression body = compile(child, scope);
                if (f != null) {
                    f.setBody(body);
                    if (mErrorCount > 0) {
                        f.setHasErrors(true);
                    }
                }
            }
        }
    }

    private void declareVariable(XQueryAST decl, Context ctx) throws XQueryException {
        XQueryAST var = decl.getChild(0);
        XQueryType type = null;
        boolean external = false;
        for (int i = 1; i < decl.getChildCount(); i++) {
            XQueryAST child = decl.getChild(i);
            if (child.getType() == TYPE_DECLARATION) {
                type = sequenceType(child.getChild(0), ctx);
            } else if (child.getType() == EXTERNAL) {
                external = true;
            } else {
                Expression init = compile(child, ctx);
                if (type == null) {
                    type = init.returnType(true);
                }
            }
        }
        Variable v = new Variable(variableName(var), external ? Variable.KIND_EXTERNAL : Variable.KIND_GLOBAL, type,
            ctx, location(var));
        ctx.addVariable(v);
        decl.setTreeNode(v);
        var.setTreeNode(declaration(ctx, v));
    }

    // ---- expressions ----

    private Expression compile(XQueryAST n, Context ctx) throws XQueryException {
        Expression e;
        switch (n.getType()) {
            case STRING_LITERAL:
                e = new Expression(ctx, Expression.KIND_LITERAL, XQueryType.STRING);
                break;
            case INTEGER_LITERAL:
                e = new Expression(ctx, Expression.KIND_LITERAL, XQueryType.INTEGER);
                break;
            case DECIMAL_LITERAL:
                e = new Expression(ctx, Expression.KIND_LITERAL, XQueryType.DECIMAL);
                break;
            case DOUBLE_LITERAL:
                e = new Expression(ctx, Expression.KIND_LITERAL, XQueryType.DOUBLE);
                break;
            case VAR_REF: {
                Variable v = ctx.getVariable(variableName(n));
                if (v == null) {
                    error(n, "XPST0008: undeclared variable $" + n.getChild(0).getText());
                    e = new Expression(ctx, Expression.KIND_VARIABLE_REF, null);
                } else {
                    e = new VariableRef(ctx, v);
                }
                break;
            }
            case FUNCTION_CALL:
                e = functionCall(n, ctx);
                break;
            case RELATIVE_PATH_EXPR:
                e = path(n, ctx);
                break;
            case FLWOR_EXPR:
                e = flwor(n, ctx);
                break;
            case QUANTIFIED_EXPR:
                e = quantified(n, ctx);
                break;
            case TYPESWITCH_EXPR:
                e = typeswitch(n, ctx);
                break;
            case DIR_ELEM_CONSTRUCTOR:
                e = dirElement(n, ctx);
                break;
            case CAST_EXPR: {
                Expression arg = compile(n.getChild(0), ctx);
                e = new CastExpression(ctx, arg, singleType(n.getChild(1), ctx));
                break;
            }
            case TREAT_EXPR:
                compile(n.getChild(0), ctx);
                e = new Expression(ctx, Expression.KIND_TREAT, sequenceType(n.getChild(1), ctx));
                break;
            case INSTANCE_OF_EXPR:
            case CASTABLE_EXPR:
                compile(n.getChild(0), ctx);
                e = new Expression(ctx, n.getType() == CASTABLE_EXPR ? Expression.KIND_CASTABLE
                    : Expression.KIND_INSTANCE_OF, XQueryType.BOOLEAN);
                break;
            case SEQUENCE_TYPE:
            case TYPE_DECLARATION:
            case SINGLE_TYPE:
                return null;
            default:
                e = new Expression(ctx, kindOf(n.getType()), null);
                Expression only = null;
                for (XQueryAST child : n.getChildren()) {
                    only = compile(child, ctx);
                }
                e.setReturnType(staticType(n, only));
        }
        e.setSourceLocation(location(n));
        n.setTreeNode(e);
        return e;
    }

    private static int kindOf(int type) {
        switch (type) {
            case EXPR: case ENCLOSED_EXPR: case PARENTHESIZED_EXPR:
                return Expression.KIND_SEQUENCE;
            case RELATIVE_PATH_EXPR: case FILTER_EXPR:
                return Expression.KIND_PATH;
            case IF_EXPR:
                return Expression.KIND_IF;
            case COMP_ELEM_CONSTRUCTOR: case COMP_ATTR_CONSTRUCTOR: case COMP_TEXT_CONSTRUCTOR:
            case COMP_COMMENT_CONSTRUCTOR: case COMP_DOC_CONSTRUCTOR: case COMP_PI_CONSTRUCTOR:
            case DIR_COMMENT_CONSTRUCTOR: case DIR_PI_CONSTRUCTOR:
                return Expression.KIND_CONSTRUCTOR;
            default:
                return Expression.KIND_OTHER;
        }
    }

    /** The static type of a node from its kind and, for wrappers, from its one child. */
    private XQueryType staticType(XQueryAST n, Expression only) {
        switch (n.getType()) {
            case EXPR: case ENCLOSED_EXPR: case PARENTHESIZED_EXPR:
                if (n.getChildCount() == 0) {
                    return XQueryType.EMPTY_SEQ;
                }
                return n.getChildCount() == 1 && only != null ? only.returnType(true) : commonItemType(n);
            case FILTER_EXPR:
                return opened(n.getChild(0).getExpression().returnType(true));
            case COMPARISON_EXPR: case AND_EXPR: case OR_EXPR:
                return XQueryType.BOOLEAN;
            case RANGE_EXPR:
                return XQueryTypeNode.quantified(XQueryType.INTEGER, XQueryType.QUANT_STAR);
            case COMP_TEXT_CONSTRUCTOR:
                return XQueryType.TEXT;
            case COMP_COMMENT_CONSTRUCTOR: case DIR_COMMENT_CONSTRUCTOR:
                return XQueryType.COMMENT;
            case COMP_PI_CONSTRUCTOR: case DIR_PI_CONSTRUCTOR:
                return XQueryType.ANYPI;
            case COMP_ELEM_CONSTRUCTOR:
                return XQueryType.ANYELEMENT;
            case COMP_ATTR_CONSTRUCTOR:
                return XQueryType.ANYATTRIBUTE;
            default:
                return null;
        }
    }

    /** Items of one known static item type: that type, once or more if an item must occur, else null. */
    private static XQueryType commonItemType(XQueryAST n) {
        XQueryType item = null;
        boolean required = false;
        for (XQueryAST child : n.getChildren()) {
            XQueryType t = child.getExpression() == null ? XQueryType.ITEM_STAR : child.getExpression().returnType(true);
            if (t.primeType() == XQueryType.ITEM || item != null && !item.equals(t.primeType())) {
                return null;
            }
            item = t.primeType();
            required |= t.quantifier() == XQueryType.QUANT_ONE || t.quantifier() == XQueryType.QUANT_PLUS;
        }
        return XQueryTypeNode.quantified((XQueryTypeNode) item, required ? XQueryType.QUANT_PLUS : XQueryType.QUANT_STAR);
    }

    /** The type with its occurrence opened to zero, as after a predicate. */
    private static XQueryType opened(XQueryType t) {
        if (t == null) {
            return null;
        }
        int q = t.quantifier();
        return XQueryTypeNode.quantified((XQueryTypeNode) t.primeType(),
            q == XQueryType.QUANT_ONE || q == XQueryType.QUANT_QUESTION ? XQueryType.QUANT_QUESTION : XQueryType.QUANT_STAR);
    }

    private Expression functionCall(XQueryAST n, Context ctx) throws XQueryException {
        List<Expression> args = new ArrayList<Expression>();
        XQueryAST list = n.getChild(1);
        if (list != null) {
            for (XQueryAST arg : list.getChildren()) {
                args.add(compile(arg, ctx));
            }
            list.setTreeNode(new Expression(ctx, Expression.KIND_SEQUENCE, null));
        }
        QNameToken name = qname(n.getChild(0), ctx, true);
        Operator op = ctx.getOperatorManager().findOperator(name, args.size());
        if (op == null && mUserNamespaces.contains(name.getURI())) {
            error(n, "XPST0017: unknown function " + n.getChild(0).getText() + "#" + args.size());
        }
        FirstOrderExpression call = new FirstOrderExpression(ctx, name, op, args);
        if (op != null && op.isBaseOperator() && args.size() == 1) {
            XQueryType arg = args.get(0).returnType(true);
            XQueryType item = arg.primeType();
            String local = name.getName();
            boolean aggregate = local.equals("sum") || local.equals("avg") || local.equals("min") || local.equals("max");
            // atomization: an element or attribute gives its simple content type
            if (item.isElement() || item.isAttribute()) {
                item = simpleType((XQueryTypeNode) item.effectiveType());
            }
            if (item != null && item.isAtomicSimple() && local.equals("data")) {
                call.setReturnType(XQueryTypeNode.quantified((XQueryTypeNode) item, arg.quantifier()));
            } else if (item != null && item.isAtomicSimple() && aggregate) {
                // typed by the argument's atomic type, untyped values counting as doubles
                XQueryTypeNode t = item == XQueryType.UNTYPEDATOMIC ? XQueryType.DOUBLE : (XQueryTypeNode) item;
                call.setReturnType(local.equals("sum") ? t : XQueryTypeNode.quantified(t, XQueryType.QUANT_QUESTION));
            }
        }
        return call;
    }

    /** The simple type of a simple type or of a complex type with simple content (after its attributes), else null. */
    private static XQueryTypeNode simpleType(XQueryTypeNode type) {
        XQueryTypeNode t = type instanceof XQueryTypeComplexNode ? type.effectiveTypeNode() : type;
        while (t instanceof XQueryTypeSeqNode && t.plusTypeNode() == null) {
            t = t.getChildren().get(1);
        }
        return t instanceof XQueryTypeSimpleNode ? t : null;
    }

    /** A path: the type of its first step, then of each "/" name step (filtered or not) taken on the element type before it. */
    private Expression path(XQueryAST n, Context ctx) throws XQueryException {
        XQueryType type = null;
        for (XQueryAST child : n.getChildren()) {
            Expression step = compile(child, ctx);
            if (child.getChildIndex() == 0) {
                type = child.getType() == SLASH || child.getType() == SLASH_SLASH ? null : step.returnType(true);
            } else {
                XQueryAST named = child.getChild(0);
                boolean filtered = named != null && named.getType() == FILTER_EXPR;
                type = child.getType() != SLASH ? null
                    : filtered ? opened(stepType(type, named.getChild(0), ctx)) : stepType(type, named, ctx);
            }
        }
        return new Expression(ctx, Expression.KIND_PATH, type);
    }

    /** A child or attribute name step on items of type context: the particles of that name in the element's type. */
    private static XQueryType stepType(XQueryType context, XQueryAST step, Context ctx) {
        if (context == null || !context.isElement() || step == null || step.getType() != FORWARD_STEP) {
            return null;
        }
        boolean attribute = step.getChild(0).getType() == AT_SIGN;
        XQueryAST test = step.getChild(step.getChildCount() - 1);
        if (test.getType() != NAME_TEST || test.getChild(0).getType() != QNAME) {
            return null;
        }
        String text = test.getChild(0).getText();
        int colon = text.indexOf(':');
        String uri = colon >= 0 ? ctx.getNamespace(text.substring(0, colon))
            : attribute ? "" : ctx.getDefaultElementNamespace();
        XQueryTypeNode[] found = new XQueryTypeNode[1];
        XQueryTypeNode model = ((XQueryTypeNode) context.primeType().effectiveType()).effectiveTypeNode();
        int[] occurs = occurrences(model, attribute ? XQueryType.KIND_ATTRIBUTE : XQueryType.KIND_ELEMENT, uri,
            text.substring(colon + 1), found);
        if (found[0] == null) {
            return null;
        }
        int q = context.quantifier();
        int min = q == XQueryType.QUANT_ONE || q == XQueryType.QUANT_PLUS ? occurs[0] : 0;
        int max = q == XQueryType.QUANT_ONE || q == XQueryType.QUANT_QUESTION || occurs[1] == 0 ? occurs[1] : -1;
        return XQueryTypeNode.occur(found[0], min, max);
    }

    /**
     * How often an element or attribute (kind) of that name occurs in a content model, as {min, max}
     * (max -1 for unbounded); found[0] gets the first particle of that name.
     */
    private static int[] occurrences(XQueryTypeNode model, int kind, String uri, String local, XQueryTypeNode[] found) {
        if (model instanceof XQueryTypeElementOrAttributeNode) {
            if (model.kind() != kind || !model.nameTest().matches(uri, local)) {
                return new int[] { 0, 0 };
            }
            if (found[0] == null) {
                found[0] = model;
            }
            return new int[] { 1, 1 };
        }
        int[] result = { 0, 0 };
        for (XQueryTypeNode child : model.getChildren()) {
            int[] o = occurrences(child, kind, uri, local, found);
            boolean unbounded = result[1] < 0 || o[1] < 0;
            if (model instanceof XQueryTypeAltNode && child != model.getChildren().get(0)) {
                result = new int[] { Math.min(result[0], o[0]), unbounded ? -1 : Math.max(result[1], o[1]) };
            } else {
                result = new int[] { result[0] + o[0], unbounded ? -1 : result[1] + o[1] };
            }
        }
        return model instanceof XQueryTypeStarNode && result[1] != 0 ? new int[] { 0, -1 } : result;
    }

    private Expression flwor(XQueryAST n, Context ctx) throws XQueryException {
        Context scope = ctx;
        XQueryType type = null;
        for (XQueryAST clause : n.getChildren()) {
            switch (clause.getType()) {
                case FOR_CLAUSE:
                case LET_CLAUSE:
                    for (XQueryAST binding : clause.getChildren()) {
                        scope = bind(binding, scope, clause.getType() == FOR_CLAUSE ? Variable.KIND_FOR : Variable.KIND_LET);
                    }
                    clause.setTreeNode(new Expression(scope, Expression.KIND_OTHER, null));
                    break;
                case GROUP_BY_CLAUSE:
                    scope = groupBy(clause, scope);
                    break;
                case RETURN_CLAUSE: {
                    Expression ret = compile(clause.getChild(0), scope);
                    clause.setTreeNode(ret);
                    XQueryType t = ret.returnType(true);
                    type = t != null && t.primeType() instanceof XQueryTypeNode
                        ? XQueryTypeNode.quantified((XQueryTypeNode) t.primeType(), XQueryType.QUANT_STAR) : null;
                    break;
                }
                default:
                    compile(clause, scope);
            }
        }
        // the FLWOR's context sees the variables its clauses bind: the mapper compiles an element of
        // its return clause in the context of the element's parent, the FLWOR
        return new Expression(scope, Expression.KIND_FLWOR, type);
    }

    /** A for, let or quantified binding: the variable, its optional type and position, its expression. */
    private Context bind(XQueryAST binding, Context scope, int kind) throws XQueryException {
        XQueryAST var = binding.getChild(0);
        XQueryAST last = binding.getChild(binding.getChildCount() - 1);
        Expression in = compile(last, scope);
        XQueryType type = in.returnType(true);
        if (kind != Variable.KIND_LET && type != null) {
            type = type.primeType();
        }
        XQueryAST position = null;
        for (int i = 1; i < binding.getChildCount() - 1; i++) {
            XQueryAST child = binding.getChild(i);
            if (child.getType() == TYPE_DECLARATION) {
                type = sequenceType(child.getChild(0), scope);
            } else if (child.getType() == POSITIONAL_VAR) {
                position = child;
            }
        }
        Context inner = new Context(scope);
        Variable v = new Variable(variableName(var), kind, type, inner, location(var));
        inner.addVariable(v);
        var.setTreeNode(declaration(inner, v));
        if (position != null) {
            XQueryAST pvar = position.getChild(0);
            Variable p = new Variable(variableName(pvar), Variable.KIND_POSITIONAL, XQueryType.INTEGER, inner,
                location(pvar));
            inner.addVariable(p);
            pvar.setTreeNode(declaration(inner, p));
        }
        binding.setTreeNode(new Expression(inner, Expression.KIND_OTHER, type));
        return inner;
    }

    private Context groupBy(XQueryAST clause, Context scope) throws XQueryException {
        Context inner = new Context(scope);
        for (XQueryAST child : clause.getChildren()) {
            if (child.getType() == VAR_REF) {
                Variable known = scope.getVariable(variableName(child));
                if (known != null && child.getChildIndex() == 0) {
                    VariableRef use = new VariableRef(scope, known);
                    use.setSourceLocation(location(child));
                    child.setTreeNode(use);
                } else {
                    Variable v = new Variable(variableName(child), Variable.KIND_LET, null, inner, location(child));
                    inner.addVariable(v);
                    child.setTreeNode(declaration(inner, v));
                }
            } else if (child.getType() == GROUP_SPEC) {
                Expression key = compile(child.getChild(0), scope);
                XQueryAST as = child.getChild(1);
                if (as != null) {
                    Variable v = new Variable(variableName(as), Variable.KIND_LET, key.returnType(true), inner,
                        location(as));
                    inner.addVariable(v);
                    as.setTreeNode(declaration(inner, v));
                }
            }
        }
        clause.setTreeNode(new Expression(inner, Expression.KIND_OTHER, null));
        return inner;
    }

    private Expression quantified(XQueryAST n, Context ctx) throws XQueryException {
        Context scope = ctx;
        XQueryAST bindings = n.getChild(1);
        List<XQueryAST> parts = bindings.getChildren();
        for (int i = 0; i < parts.size(); i++) {
            XQueryAST var = parts.get(i);
            XQueryType type = null;
            if (i + 1 < parts.size() && parts.get(i + 1).getType() == TYPE_DECLARATION) {
                type = sequenceType(parts.get(++i).getChild(0), scope);
            }
            Expression in = compile(parts.get(++i), scope);
            if (type == null && in.returnType(true) != null) {
                type = in.returnType(true).primeType();
            }
            Context inner = new Context(scope);
            Variable v = new Variable(variableName(var), Variable.KIND_QUANTIFIED, type, inner, location(var));
            inner.addVariable(v);
            var.setTreeNode(declaration(inner, v));
            scope = inner;
        }
        bindings.setTreeNode(new Expression(scope, Expression.KIND_OTHER, null));
        compile(n.getChild(2), scope);
        return new Expression(ctx, Expression.KIND_QUANTIFIED, XQueryType.BOOLEAN);
    }

    private Expression typeswitch(XQueryAST n, Context ctx) throws XQueryException {
        compile(n.getChild(0), ctx);
        for (XQueryAST clause : n.getChild(1).getChildren()) {
            Context scope = ctx;
            XQueryAST first = clause.getChild(0);
            XQueryAST type = first.getType() == VAR_REF ? clause.getChild(1) : first;
            if (first.getType() == VAR_REF) {
                scope = new Context(ctx);
                Variable v = new Variable(variableName(first), Variable.KIND_LET, sequenceType(type, ctx), scope,
                    location(first));
                scope.addVariable(v);
                first.setTreeNode(declaration(scope, v));
            }
            XQueryAST ret = clause.getChild(clause.getChildCount() - 1);
            ret.setTreeNode(compile(ret.getChild(0), scope));
            clause.setTreeNode(new Expression(scope, Expression.KIND_OTHER, null));
        }
        Context scope = ctx;
        XQueryAST var = n.getChild(2);
        if (var != null && var.getType() == VAR_REF) {
            scope = new Context(ctx);
            Variable v = new Variable(variableName(var), Variable.KIND_LET, null, scope, location(var));
            scope.addVariable(v);
            var.setTreeNode(declaration(scope, v));
        }
        XQueryAST ret = n.getChild(n.getChildCount() - 1);
        ret.setTreeNode(compile(ret.getChild(0), scope));
        return new Expression(ctx, Expression.KIND_TYPESWITCH, null);
    }

    /** A direct element constructor; its namespace attributes open a scope for its attributes and content. */
    private Expression dirElement(XQueryAST n, Context ctx) throws XQueryException {
        Context scope = ctx;
        XQueryAST attributes = n.getChild(1);
        if (attributes != null) {
            for (XQueryAST attr : attributes.getChildren()) {
                if (attr.getType() == DIR_NAMESPACE_ATTRIBUTE) {
                    if (scope == ctx) {
                        scope = new Context(ctx);
                    }
                    String name = attr.getChild(0).getText();
                    String uri = attr.getChild(1) == null ? "" : attr.getChild(1).getXQuery();
                    uri = uri.length() >= 2 ? uri.substring(1, uri.length() - 1) : "";
                    scope.addNamespace(name.equals("xmlns") ? "" : name.substring(6), uri);
                }
            }
        }
        for (int i = 1; i < n.getChildCount(); i++) {
            compile(n.getChild(i), scope);
        }
        NameTest test = new NameTest(qname(n.getChild(0), scope, false));
        // content of one enclosed expression of atomic type: an element of that simple type
        XQueryAST content = n.getChild(n.getChildCount() - 1);
        XQueryType simple = content.getType() == DIR_ELEM_CONTENT && content.getChildCount() == 1
            && content.getChild(0).getType() == ENCLOSED_EXPR
            ? ((Expression) content.getChild(0).getTreeNode()).returnType(true) : null;
        XQueryTypeNode type = simple != null && simple.isAtomicSimple()
            ? new XQueryTypeElementNode(test, (XQueryTypeNode) simple.primeType(), null)
            : scope.getTypeManager().createElementType(test, null);
        return new Expression(scope, Expression.KIND_CONSTRUCTOR, type);
    }

    // ---- types ----

    /** The type of a sequence type node (351). */
    private XQueryType sequenceType(XQueryAST n, Context ctx) throws XQueryException {
        if (n == null || n.getType() != SEQUENCE_TYPE) {
            return null;
        }
        XQueryTypeNode item = itemType(n.getChild(0), ctx);
        XQueryAST occurrence = n.getChild(1);
        if (occurrence == null || item == null) {
            return item;
        }
        String o = occurrence.getText();
        return XQueryTypeNode.quantified(item, o.equals("*") ? XQueryType.QUANT_STAR
            : o.equals("+") ? XQueryType.QUANT_PLUS : XQueryType.QUANT_QUESTION);
    }

    private XQueryType singleType(XQueryAST n, Context ctx) throws XQueryException {
        XQueryTypeNode t = atomicType(n.getChild(0), ctx);
        return t != null && n.getChildCount() > 1 ? XQueryTypeNode.quantified(t, XQueryType.QUANT_QUESTION) : t;
    }

    private XQueryTypeNode atomicType(XQueryAST name, Context ctx) throws XQueryException {
        XQueryType t = ctx.getTypeManager().findType(qname(name, ctx, false));
        if (t == null) {
            error(name, "XPST0051: unknown type " + name.getText());
            return XQueryType.ANYATOMICTYPE;
        }
        return t instanceof XQueryTypeNode ? (XQueryTypeNode) t : XQueryType.ANYATOMICTYPE;
    }

    private XQueryTypeNode itemType(XQueryAST n, Context ctx) throws XQueryException {
        XQueryTypeManager types = ctx.getTypeManager();
        XQueryAST first = n.getChild(0);
        switch (n.getType()) {
            case EMPTY_SEQUENCE:
                return XQueryType.EMPTY_SEQ;
            case ITEM_TYPE:
                return XQueryType.ITEM;
            case ANY_KIND_TYPE:
                return XQueryType.NODE;
            case TEXT_TYPE:
                return XQueryType.TEXT;
            case COMMENT_TYPE:
                return XQueryType.COMMENT;
            case QNAME:
                return atomicType(n, ctx);
            case ELEMENT_TYPE:
            case ATTRIBUTE_TYPE: {
                boolean element = n.getType() == ELEMENT_TYPE;
                NameTest test = first == null || first.getType() == WILDCARD ? NameTest.ANY
                    : new NameTest(qname(first, ctx, !element ? null : Boolean.FALSE));
                XQueryAST typeName = n.getChild(1);
                QNameToken type = typeName == null ? null : qname(typeName, ctx, false);
                return element ? types.createElementType(test, type) : types.createAttributeType(test, type);
            }
            case SCHEMA_ELEMENT_TYPE:
                return types.createSchemaElementType(qname(first, ctx, false));
            case SCHEMA_ATTRIBUTE_TYPE:
                return types.createSchemaAttributeType(qname(first, ctx, null));
            case DOCUMENT_TYPE:
                return types.createDocumentType(first == null ? null : itemType(first, ctx));
            case PI_TYPE:
                return types.createPIType(first == null ? null : unquote(first));
            default:
                return XQueryType.ITEM;
        }
    }

    // ---- names, places, errors ----

    /** The reference at a variable's declaration: it has the variable's own location. */
    private static VariableRef declaration(Context scope, Variable v) {
        VariableRef ref = new VariableRef(scope, v);
        ref.setSourceLocation(v.getSourceLocation());
        return ref;
    }

    private QNameToken variableName(XQueryAST varRef) throws XQueryException {
        return qname(varRef.getChild(0), null, null);
    }

    private QNameToken qname(XQueryAST name, Context ctx, boolean function) throws XQueryException {
        return qname(name, ctx, function ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * The expanded name of a name node. An unprefixed name takes the default function namespace
     * (function TRUE), the default element namespace (FALSE) or none (null).
     */
    private QNameToken qname(XQueryAST name, Context ctx, Boolean function) throws XQueryException {
        String text = name.getText();
        int colon = text.indexOf(':');
        String prefix = colon < 0 ? "" : text.substring(0, colon);
        String local = text.substring(colon + 1);
        String uri;
        if (prefix.length() > 0) {
            uri = ctx == null ? null : ctx.getNamespace(prefix);
            if (uri == null && ctx != null) {
                error(name, "XPST0081: undeclared namespace prefix " + prefix);
            }
        } else if (ctx == null || function == null) {
            uri = "";
        } else {
            uri = function ? ctx.getDefaultFunctionNamespace() : ctx.getDefaultElementNamespace();
        }
        return new QNameToken(local, uri == null ? "" : uri, prefix);
    }

    /** The value of a string literal (its token text). */
    private static String unquote(XQueryAST literal) {
        return literal == null || literal.getText() == null ? "" : literal.getText();
    }

    private XQuerySourceLocation location(XQueryAST n) {
        XQuerySourceLocation loc = new XQuerySourceLocation(mParse.getURI());
        XQueryToken first = n.getTokenAt(n.getTokenStartIndex());
        XQueryToken last = n.getTokenAt(n.getTokenStopIndex());
        if (first != null && last != null) {
            int endColumn = last.getCharPositionInLine() + last.getOriginalText().length() + 1;
            loc.setLineColumn(first.getLine(), first.getCharPositionInLine() + 1, last.getLine(), endColumn);
        }
        return loc;
    }

    private void error(XQueryAST n, String message) throws XQueryException {
        mErrorCount++;
        if (mListener != null) {
            mListener.giveException(new XQueryException(location(n), message));
        }
    }
}
