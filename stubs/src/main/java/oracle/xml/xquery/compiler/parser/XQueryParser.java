/* Stand-in for the XQuery engine's parser (oracle.xml.xquery.compiler.parser.XQueryParser), written from this project's calls. */
package oracle.xml.xquery.compiler.parser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryExceptionListener;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.xdbc.Context;

import org.antlr.runtime.Token;

/**
 * Recursive-descent parser for XQuery 1.0 with group by, procedure declarations and the
 * version declaration. Builds the syntax tree with the node numbers of XQueryTokenTypes.
 */
public class XQueryParser extends XQueryParserBase {
    private static final Map<Integer, String> NAMES = new HashMap<Integer, String>();
    private static final Set<String> KIND_TESTS = new HashSet<String>(Arrays.asList("attribute", "comment",
        "document-node", "element", "node", "processing-instruction", "schema-attribute", "schema-element", "text"));
    private static final Set<String> NOT_FUNCTIONS = new HashSet<String>(Arrays.asList("attribute", "comment",
        "document-node", "element", "empty-sequence", "if", "item", "node", "processing-instruction",
        "schema-attribute", "schema-element", "text", "typeswitch"));
    private static final Map<String, Integer> AXES = new HashMap<String, Integer>();

    static {
        for (Field f : XQueryTokenTypes.class.getFields()) {
            try {
                Integer n = (Integer) f.get(null);
                if (!NAMES.containsKey(n) || n >= 227) {
                    NAMES.put(n, f.getName());
                }
            } catch (IllegalAccessException e) {
                // constants are public
            }
        }
        String[] axes = { "ancestor", "ancestor-or-self", "attribute", "child", "descendant", "descendant-or-self",
            "following", "following-sibling", "parent", "preceding", "preceding-sibling", "self" };
        int[] numbers = { ANCESTOR, ANCESTOR_OR_SELF, ATTRIBUTE_AXIS, CHILD, DESCENDANT, DESCENDANT_OR_SELF,
            FOLLOWING, FOLLOWING_SIBLING, PARENT, PRECEDING, PRECEDING_SIBLING, SELF };
        for (int i = 0; i < axes.length; i++) {
            AXES.put(axes[i], numbers[i]);
        }
    }

    private List<XQueryToken> mTokens;
    private int[] mSig;
    private int mP;
    private int mErrorCount;
    private int mLastErrorPos = -1;
    private XQueryLexer mLexer;

    XQueryParser(String text, Context ctx, String uri) {
        super(text, ctx, uri);
    }

    @Override
    public Result parseQuery() throws XQueryException {
        start();
        XQueryAST root = node(MODULE);
        if (isWord(1, "xquery") && isWord(2, "version")) {
            int s = mP;
            XQueryAST decl = node(VERSION_DECL);
            consume();
            consume();
            decl.addChild(expectLeaf(STRING_LITERAL, "a version string"));
            if (isWord(1, "encoding")) {
                consume();
                decl.addChild(expectLeaf(STRING_LITERAL, "an encoding string"));
            }
            root.addChild(span(decl, s));
            if (expect(SEMICOLON, "';'")) {
                span(decl, s);
            }
        }
        int s = mP;
        if (isWord(1, "module") && isWord(2, "namespace")) {
            XQueryAST module = node(LIBRARY_MODULE);
            XQueryAST decl = node(MODULE_DECL);
            consume();
            consume();
            decl.addChild(expectName());
            expect(EQUALS, "'='");
            decl.addChild(expectLeaf(STRING_LITERAL, "a namespace URI"));
            module.addChild(span(decl, s));
            expect(SEMICOLON, "';'");
            XQueryAST prolog = prolog();
            if (prolog != null) {
                module.addChild(prolog);
            }
            trailing(module);
            root.addChild(span(module, s));
        } else {
            XQueryAST module = node(MAIN_MODULE);
            XQueryAST prolog = prolog();
            if (prolog != null) {
                module.addChild(prolog);
            }
            int b = mP;
            XQueryAST body = node(QUERY_BODY);
            body.addChild(expr());
            module.addChild(span(body, b));
            trailing(module);
            root.addChild(span(module, s));
        }
        return finish(root, false);
    }

    /**
     * Parses an expression (a comma-separated list) on its own, as the mapper compiles snippets;
     * the tree is that of a main module without prolog.
     */
    public Result parseSubExpression() throws XQueryException {
        start();
        XQueryAST root = node(MODULE);
        XQueryAST module = node(MAIN_MODULE);
        XQueryAST body = node(QUERY_BODY);
        body.addChild(expr());
        module.addChild(span(body, 0));
        trailing(module);
        root.addChild(span(module, 0));
        return finish(root, true);
    }

    private void start() {
        mLexer = new XQueryLexer(mText);
        mTokens = mLexer.tokenize();
        List<Integer> sig = new ArrayList<Integer>();
        for (XQueryToken t : mTokens) {
            if (t.getChannel() == Token.DEFAULT_CHANNEL) {
                sig.add(t.getTokenIndex());
            }
        }
        mSig = new int[sig.size()];
        for (int i = 0; i < mSig.length; i++) {
            mSig[i] = sig.get(i);
        }
        mP = 0;
    }

    private Result finish(XQueryAST root, boolean isSubExpression) throws XQueryException {
        root.setTokenStartIndex(0);
        root.setTokenStopIndex(mTokens.size() - 1);
        for (int i = 0; i < mLexer.getErrors().size(); i++) {
            XQueryToken t = mLexer.getErrorTokens().get(i);
            report(t, mLexer.getErrors().get(i));
        }
        if (mTokenListener != null) {
            for (XQueryToken t : mTokens) {
                mTokenListener.giveToken(t);
            }
        }
        return new Result(root, mErrorCount, mContext, isSubExpression, mURI);
    }

    /** Reports anything left after the module and keeps it in an error node. */
    private void trailing(XQueryAST parent) throws XQueryException {
        if (LT(1) != null) {
            error("unexpected " + describe(LT(1)));
            int s = mP;
            XQueryAST err = node(ERROR_NODE);
            mP = mSig.length;
            parent.addChild(span(err, s));
        }
    }

    // ---- tokens ----

    private XQueryToken LT(int k) {
        int i = mP + k - 1;
        return i < mSig.length ? mTokens.get(mSig[i]) : null;
    }

    private int LA(int k) {
        XQueryToken t = LT(k);
        return t == null ? Token.EOF : t.getType();
    }

    /** Whether token k was lexed as a name (a keyword or a QName). */
    private boolean isName(int k) {
        XQueryToken t = LT(k);
        if (t == null) {
            return false;
        }
        Integer kw = XQueryLexer.KEYWORDS.get(t.getText());
        return t.getType() == QNAME || (kw != null && kw == t.getType());
    }

    private boolean isWord(int k, String word) {
        return isName(k) && LT(k).getText().equals(word);
    }

    private XQueryToken consume() {
        XQueryToken t = LT(1);
        if (t != null) {
            mP++;
        }
        return t;
    }

    private XQueryAST leaf(XQueryToken t) {
        return new XQueryAST(t, mTokens);
    }

    private XQueryAST leaf(XQueryToken t, int type) {
        t.setType(type);
        return leaf(t);
    }

    private XQueryAST node(int type) {
        return new XQueryAST(new XQueryToken(type, NAMES.get(type)), mTokens);
    }

    /** Sets the node's token range to the tokens consumed since sig position s. */
    private XQueryAST span(XQueryAST n, int s) {
        if (mP > s) {
            n.setTokenStartIndex(mSig[s]);
            n.setTokenStopIndex(mSig[mP - 1]);
        } else {
            // an empty node: an empty range at the next token
            int i = s < mSig.length ? mSig[s] : mTokens.size() - 1;
            n.setTokenStartIndex(i);
            n.setTokenStopIndex(i - 1);
        }
        return n;
    }

    private boolean expect(int type, String what) throws XQueryException {
        if (LA(1) == type) {
            consume();
            return true;
        }
        error("expected " + what + " but found " + describe(LT(1)));
        return false;
    }

    private XQueryAST expectLeaf(int type, String what) throws XQueryException {
        if (LA(1) == type) {
            return leaf(consume());
        }
        return errorNode("expected " + what + " but found " + describe(LT(1)));
    }

    /** A name (keywords included), typed as a QName. */
    private XQueryAST expectName() throws XQueryException {
        if (isName(1)) {
            return leaf(consume(), QNAME);
        }
        return errorNode("expected a name but found " + describe(LT(1)));
    }

    private String describe(XQueryToken t) {
        return t == null ? "end of query" : "'" + t.getText() + "'";
    }

    // ---- errors ----

    private void error(String message) throws XQueryException {
        if (mP == mLastErrorPos) {
            return;
        }
        mLastErrorPos = mP;
        XQueryToken t = LT(1);
        if (t == null && !mTokens.isEmpty()) {
            t = mTokens.get(mTokens.size() - 1);
        }
        report(t, message);
    }

    private void report(XQueryToken t, String message) throws XQueryException {
        mErrorCount++;
        XQuerySourceLocation loc = new XQuerySourceLocation(mURI);
        if (t != null) {
            int line = t.getLine();
            int column = t.getCharPositionInLine() + 1;
            loc.setLineColumn(line, column, line, column + t.getOriginalText().length());
        } else {
            loc.setLineColumn(1, 1, 1, 1);
        }
        XQueryExceptionListener listener = mContext == null ? null : mContext.getExceptionListener();
        if (listener != null) {
            listener.giveException(new XQueryException(loc, "Syntax error: " + message));
        }
    }

    /** An error node: it takes the offending token unless that token closes something. */
    private XQueryAST errorNode(String message) throws XQueryException {
        error(message);
        int s = mP;
        XQueryAST err = node(ERROR_NODE);
        switch (LA(1)) {
            case Token.EOF: case RPAREN: case RBRACKET: case RBRACE: case SEMICOLON: case COMMA:
            case END_TAG_START: case QUOT: case APOS:
                break;
            default:
                if (!isWord(1, "return") && !isWord(1, "then") && !isWord(1, "else") && !isWord(1, "declare")
                    && !isWord(1, "satisfies")) {
                    consume();
                }
        }
        return span(err, s);
    }

    // ---- prolog ----

    private XQueryAST prolog() throws XQueryException {
        int s = mP;
        XQueryAST prolog = node(PROLOG);
        while (true) {
            XQueryAST decl = null;
            int d = mP;
            if (isWord(1, "declare") && isName(2) && LA(3) != LPAREN) {
                decl = declaration();
            } else if (isWord(1, "import") && (isWord(2, "schema") || isWord(2, "module"))) {
                decl = importDecl();
            }
            if (decl == null) {
                break;
            }
            prolog.addChild(span(decl, d));
            if (expect(SEMICOLON, "';'")) {
                // a declaration ends with its separator: the editors insert, replace and delete it whole
                span(decl, d);
            } else {
                while (LT(1) != null && LA(1) != SEMICOLON && !isWord(1, "declare") && !isWord(1, "import")) {
                    consume();
                }
                if (LA(1) == SEMICOLON) {
                    consume();
                }
            }
        }
        return prolog.getChildCount() == 0 ? null : span(prolog, s);
    }

    private XQueryAST declaration() throws XQueryException {
        String w = LT(2).getText();
        if (w.equals("namespace")) {
            consume();
            consume();
            XQueryAST decl = node(NAMESPACE_DECL);
            decl.addChild(expectName());
            expect(EQUALS, "'='");
            decl.addChild(expectLeaf(STRING_LITERAL, "a namespace URI"));
            return decl;
        }
        if (w.equals("default")) {
            consume();
            consume();
            if (isWord(1, "element") || isWord(1, "function")) {
                XQueryAST decl = node(DEFAULT_NAMESPACE_DECL);
                XQueryToken which = consume();
                decl.addChild(leaf(which, which.getText().equals("element") ? ELEMENT_DEFAULT : FUNCTION));
                expect(NAMESPACE, "'namespace'");
                decl.addChild(expectLeaf(STRING_LITERAL, "a namespace URI"));
                return decl;
            }
            if (isWord(1, "collation")) {
                consume();
                XQueryAST decl = node(DEFAULT_COLLATION_DECL);
                decl.addChild(expectLeaf(STRING_LITERAL, "a collation URI"));
                return decl;
            }
            if (isWord(1, "order")) {
                consume();
                XQueryAST decl = node(EMPTY_ORDER_DECL);
                expect(EMPTY, "'empty'");
                decl.addChild(isWord(1, "greatest") || isWord(1, "least") ? leaf(consume())
                    : errorNode("expected 'greatest' or 'least'"));
                return decl;
            }
            return errorNode("expected 'element', 'function', 'collation' or 'order'");
        }
        if (w.equals("boundary-space") || w.equals("construction") || w.equals("ordering")
            || w.equals("base-uri")) {
            consume();
            consume();
            XQueryAST decl = node(w.equals("boundary-space") ? BOUNDARY_SPACE_DECL
                : w.equals("construction") ? CONSTRUCTION_DECL : w.equals("ordering") ? ORDERING_MODE_DECL
                : BASE_URI_DECL);
            if (w.equals("base-uri")) {
                decl.addChild(expectLeaf(STRING_LITERAL, "a URI"));
            } else if (isName(1)) {
                decl.addChild(leaf(consume()));
            } else {
                decl.addChild(errorNode("expected a mode"));
            }
            return decl;
        }
        if (w.equals("copy-namespaces")) {
            consume();
            consume();
            XQueryAST decl = node(COPY_NAMESPACES_DECL);
            decl.addChild(isName(1) ? leaf(consume()) : errorNode("expected 'preserve' or 'no-preserve'"));
            expect(COMMA, "','");
            decl.addChild(isName(1) ? leaf(consume()) : errorNode("expected 'inherit' or 'no-inherit'"));
            return decl;
        }
        if (w.equals("variable")) {
            consume();
            consume();
            XQueryAST decl = node(VAR_DECL);
            decl.addChild(varRef());
            if (isWord(1, "as")) {
                decl.addChild(typeDeclaration());
            }
            if (isWord(1, "external")) {
                decl.addChild(leaf(consume()));
            } else {
                expect(ASSIGN, "':='");
                decl.addChild(exprSingle());
            }
            return decl;
        }
        if (w.equals("option")) {
            consume();
            consume();
            XQueryAST decl = node(OPTION_DECL);
            decl.addChild(expectName());
            decl.addChild(expectLeaf(STRING_LITERAL, "an option value"));
            return decl;
        }
        if (w.equals("function") || w.equals("procedure") || w.equals("updating")) {
            consume();
            if (w.equals("updating")) {
                consume();
            }
            boolean procedure = LT(1) != null && LT(1).getText().equals("procedure");
            consume();
            return functionDecl(procedure ? PROCEDURE_DECL : FUNCTION_DECL);
        }
        return null;
    }

    private XQueryAST functionDecl(int type) throws XQueryException {
        XQueryAST decl = node(type);
        // the declared name is a function-name token, as in a call (the refactorings find both)
        decl.addChild(isName(1) ? leaf(consume(), FUNCTION_NAME) : expectName());
        expect(LPAREN, "'('");
        if (LA(1) != RPAREN) {
            int s = mP;
            XQueryAST params = node(PARAM_LIST);
            do {
                int p = mP;
                XQueryAST param = node(PARAM);
                if (LA(1) == DOLLAR) {
                    param.addChild(varRef());
                    if (isWord(1, "as")) {
                        param.addChild(typeDeclaration());
                    }
                } else {
                    param.addChild(errorNode("expected a parameter"));
                }
                params.addChild(span(param, p));
            } while (LA(1) == COMMA && consume() != null);
            decl.addChild(span(params, s));
        }
        expect(RPAREN, "')'");
        if (isWord(1, "as")) {
            consume();
            decl.addChild(sequenceType());
        }
        if (isWord(1, "external")) {
            decl.addChild(leaf(consume()));
        } else {
            decl.addChild(enclosedExpr());
        }
        return decl;
    }

    private XQueryAST importDecl() throws XQueryException {
        boolean schema = isWord(2, "schema");
        consume();
        consume();
        XQueryAST decl = node(schema ? SCHEMA_IMPORT : MODULE_IMPORT);
        if (isWord(1, "namespace")) {
            consume();
            decl.addChild(expectName());
            expect(EQUALS, "'='");
        } else if (schema && isWord(1, "default")) {
            int s = mP;
            XQueryAST def = leaf(consume());
            expect(ELEMENT, "'element'");
            expect(NAMESPACE, "'namespace'");
            decl.addChild(span(def, s));
        }
        decl.addChild(expectLeaf(STRING_LITERAL, "a namespace URI"));
        if (isWord(1, "at")) {
            consume();
            do {
                decl.addChild(expectLeaf(STRING_LITERAL, "a location"));
            } while (LA(1) == COMMA && consume() != null);
        }
        return decl;
    }

    // ---- expressions ----

    /** Expr: a comma-separated list, always as an expression list node. */
    private XQueryAST expr() throws XQueryException {
        int s = mP;
        XQueryAST list = node(EXPR);
        do {
            list.addChild(exprSingle());
        } while (LA(1) == COMMA && consume() != null);
        return span(list, s);
    }

    private XQueryAST exprSingle() throws XQueryException {
        if ((isWord(1, "for") || isWord(1, "let")) && LA(2) == DOLLAR) {
            return flwor();
        }
        if ((isWord(1, "some") || isWord(1, "every")) && LA(2) == DOLLAR) {
            return quantified();
        }
        if (isWord(1, "typeswitch") && LA(2) == LPAREN) {
            return typeswitch();
        }
        if (isWord(1, "if") && LA(2) == LPAREN) {
            int s = mP;
            XQueryAST n = node(IF_EXPR);
            consume();
            consume();
            n.addChild(expr());
            expect(RPAREN, "')'");
            expect(THEN, "'then'");
            n.addChild(exprSingle());
            expect(ELSE, "'else'");
            n.addChild(exprSingle());
            return span(n, s);
        }
        return orExpr();
    }

    private XQueryAST flwor() throws XQueryException {
        int s = mP;
        XQueryAST n = node(FLWOR_EXPR);
        while (true) {
            int c = mP;
            if (isWord(1, "for") && LA(2) == DOLLAR) {
                consume();
                XQueryAST clause = node(FOR_CLAUSE);
                do {
                    int b = mP;
                    XQueryAST binding = node(FOR_BINDING);
                    binding.addChild(varRef());
                    if (isWord(1, "as")) {
                        binding.addChild(typeDeclaration());
                    }
                    if (isWord(1, "at")) {
                        int p = mP;
                        XQueryAST pos = node(POSITIONAL_VAR);
                        consume();
                        pos.addChild(varRef());
                        binding.addChild(span(pos, p));
                    }
                    expect(IN, "'in'");
                    binding.addChild(exprSingle());
                    clause.addChild(span(binding, b));
                } while (LA(1) == COMMA && consume() != null);
                n.addChild(span(clause, c));
            } else if (isWord(1, "let") && LA(2) == DOLLAR) {
                consume();
                XQueryAST clause = node(LET_CLAUSE);
                do {
                    int b = mP;
                    XQueryAST binding = node(LET_BINDING);
                    binding.addChild(varRef());
                    if (isWord(1, "as")) {
                        binding.addChild(typeDeclaration());
                    }
                    expect(ASSIGN, "':='");
                    binding.addChild(exprSingle());
                    clause.addChild(span(binding, b));
                } while (LA(1) == COMMA && consume() != null);
                n.addChild(span(clause, c));
            } else if (isWord(1, "where")) {
                consume();
                XQueryAST clause = node(WHERE_CLAUSE);
                clause.addChild(exprSingle());
                n.addChild(span(clause, c));
            } else if (isWord(1, "group") && (LA(2) == DOLLAR || isWord(2, "by"))) {
                n.addChild(span(groupBy(), c));
            } else if (isWord(1, "order") && isWord(2, "by") || isWord(1, "stable") && isWord(2, "order")) {
                n.addChild(span(orderBy(), c));
            } else {
                break;
            }
        }
        int r = mP;
        XQueryAST ret = node(RETURN_CLAUSE);
        expect(RETURN, "'return'");
        ret.addChild(exprSingle());
        n.addChild(span(ret, r));
        return span(n, s);
    }

    private XQueryAST groupBy() throws XQueryException {
        XQueryAST clause = node(GROUP_BY_CLAUSE);
        consume();
        if (LA(1) == DOLLAR) {
            clause.addChild(varRef());
            if (isWord(1, "as")) {
                consume();
                clause.addChild(varRef());
            }
        }
        expect(BY, "'by'");
        do {
            int g = mP;
            XQueryAST spec = node(GROUP_SPEC);
            spec.addChild(exprSingle());
            if (isWord(1, "as") && LA(2) == DOLLAR) {
                consume();
                spec.addChild(varRef());
            }
            clause.addChild(span(spec, g));
        } while (LA(1) == COMMA && consume() != null);
        return clause;
    }

    private XQueryAST orderBy() throws XQueryException {
        XQueryAST clause = node(ORDER_BY_CLAUSE);
        if (isWord(1, "stable")) {
            clause.addChild(leaf(consume()));
        }
        consume();
        expect(BY, "'by'");
        int l = mP;
        XQueryAST list = node(ORDER_SPEC_LIST);
        do {
            int o = mP;
            XQueryAST spec = node(ORDER_SPEC);
            spec.addChild(exprSingle());
            int m = mP;
            XQueryAST modifier = node(ORDER_MODIFIER);
            if (isWord(1, "ascending") || isWord(1, "descending")) {
                modifier.addChild(leaf(consume()));
            }
            if (isWord(1, "empty") && (isWord(2, "greatest") || isWord(2, "least"))) {
                int e = mP;
                consume();
                XQueryToken which = consume();
                modifier.addChild(span(leaf(which), e));
            }
            if (isWord(1, "collation")) {
                modifier.addChild(leaf(consume()));
                modifier.addChild(expectLeaf(STRING_LITERAL, "a collation URI"));
            }
            if (modifier.getChildCount() > 0) {
                spec.addChild(span(modifier, m));
            }
            list.addChild(span(spec, o));
        } while (LA(1) == COMMA && consume() != null);
        clause.addChild(span(list, l));
        return clause;
    }

    private XQueryAST quantified() throws XQueryException {
        int s = mP;
        XQueryAST n = node(QUANTIFIED_EXPR);
        n.addChild(leaf(consume()));
        int b = mP;
        XQueryAST bindings = node(QUANTIFIED_BINDINGS);
        do {
            bindings.addChild(varRef());
            if (isWord(1, "as")) {
                bindings.addChild(typeDeclaration());
            }
            expect(IN, "'in'");
            bindings.addChild(exprSingle());
        } while (LA(1) == COMMA && consume() != null);
        n.addChild(span(bindings, b));
        expect(SATISFIES, "'satisfies'");
        n.addChild(exprSingle());
        return span(n, s);
    }

    private XQueryAST typeswitch() throws XQueryException {
        int s = mP;
        XQueryAST n = node(TYPESWITCH_EXPR);
        consume();
        consume();
        n.addChild(expr());
        expect(RPAREN, "')'");
        int c = mP;
        XQueryAST cases = node(CASE_CLAUSES);
        while (isWord(1, "case")) {
            int k = mP;
            XQueryAST clause = node(CASE_CLAUSE);
            consume();
            if (LA(1) == DOLLAR) {
                clause.addChild(varRef());
                expect(AS, "'as'");
            }
            clause.addChild(sequenceType());
            clause.addChild(returnClause());
            cases.addChild(span(clause, k));
        }
        if (cases.getChildCount() == 0) {
            error("expected 'case' but found " + describe(LT(1)));
        }
        n.addChild(span(cases, c));
        expect(DEFAULT, "'default'");
        if (LA(1) == DOLLAR) {
            n.addChild(varRef());
        }
        n.addChild(returnClause());
        return span(n, s);
    }

    private XQueryAST returnClause() throws XQueryException {
        int r = mP;
        XQueryAST ret = node(RETURN_CLAUSE);
        expect(RETURN, "'return'");
        ret.addChild(exprSingle());
        return span(ret, r);
    }

    private XQueryAST orExpr() throws XQueryException {
        int s = mP;
        XQueryAST left = andExpr();
        while (isWord(1, "or")) {
            consume();
            left = binary(OR_EXPR, null, left, andExpr(), s);
        }
        return left;
    }

    private XQueryAST andExpr() throws XQueryException {
        int s = mP;
        XQueryAST left = comparisonExpr();
        while (isWord(1, "and")) {
            consume();
            left = binary(AND_EXPR, null, left, comparisonExpr(), s);
        }
        return left;
    }

    private XQueryAST binary(int type, XQueryAST op, XQueryAST left, XQueryAST right, int s) {
        XQueryAST n = node(type);
        if (op != null) {
            n.addChild(op);
        }
        n.addChild(left);
        n.addChild(right);
        return span(n, s);
    }

    private XQueryAST comparisonExpr() throws XQueryException {
        int s = mP;
        XQueryAST left = rangeExpr();
        switch (LA(1)) {
            case EQUALS: case NOT_EQUALS: case LESS: case LESS_EQUALS: case GREATER: case GREATER_EQUALS:
            case LESS_LESS: case GREATER_GREATER:
                break;
            default:
                if (!(isWord(1, "eq") || isWord(1, "ne") || isWord(1, "lt") || isWord(1, "le") || isWord(1, "gt")
                    || isWord(1, "ge") || isWord(1, "is"))) {
                    return left;
                }
        }
        XQueryAST op = leaf(consume());
        return binary(COMPARISON_EXPR, op, left, rangeExpr(), s);
    }

    private XQueryAST rangeExpr() throws XQueryException {
        int s = mP;
        XQueryAST left = additiveExpr();
        if (isWord(1, "to")) {
            consume();
            return binary(RANGE_EXPR, null, left, additiveExpr(), s);
        }
        return left;
    }

    private XQueryAST additiveExpr() throws XQueryException {
        int s = mP;
        XQueryAST left = multiplicativeExpr();
        while (LA(1) == PLUS || LA(1) == MINUS) {
            XQueryAST op = leaf(consume());
            left = binary(ADDITIVE_EXPR, op, left, multiplicativeExpr(), s);
        }
        return left;
    }

    private XQueryAST multiplicativeExpr() throws XQueryException {
        int s = mP;
        XQueryAST left = unionExpr();
        while (LA(1) == STAR || isWord(1, "div") || isWord(1, "idiv") || isWord(1, "mod")) {
            XQueryAST op = leaf(consume());
            left = binary(MULTIPLICATIVE_EXPR, op, left, unionExpr(), s);
        }
        return left;
    }

    private XQueryAST unionExpr() throws XQueryException {
        int s = mP;
        XQueryAST left = intersectExceptExpr();
        while (LA(1) == VBAR || isWord(1, "union")) {
            consume();
            left = binary(UNION_EXPR, null, left, intersectExceptExpr(), s);
        }
        return left;
    }

    private XQueryAST intersectExceptExpr() throws XQueryException {
        int s = mP;
        XQueryAST left = instanceofExpr();
        while (isWord(1, "intersect") || isWord(1, "except")) {
            XQueryAST op = leaf(consume());
            left = binary(INTERSECT_EXCEPT_EXPR, op, left, instanceofExpr(), s);
        }
        return left;
    }

    private XQueryAST instanceofExpr() throws XQueryException {
        int s = mP;
        XQueryAST left = treatExpr();
        if (isWord(1, "instance") && isWord(2, "of")) {
            consume();
            consume();
            return binary(INSTANCE_OF_EXPR, null, left, sequenceType(), s);
        }
        return left;
    }

    private XQueryAST treatExpr() throws XQueryException {
        int s = mP;
        XQueryAST left = castableExpr();
        if (isWord(1, "treat") && isWord(2, "as")) {
            consume();
            consume();
            return binary(TREAT_EXPR, null, left, sequenceType(), s);
        }
        return left;
    }

    private XQueryAST castableExpr() throws XQueryException {
        int s = mP;
        XQueryAST left = castExpr();
        if (isWord(1, "castable") && isWord(2, "as")) {
            consume();
            consume();
            return binary(CASTABLE_EXPR, null, left, singleType(), s);
        }
        return left;
    }

    private XQueryAST castExpr() throws XQueryException {
        int s = mP;
        XQueryAST left = unaryExpr();
        if (isWord(1, "cast") && isWord(2, "as")) {
            consume();
            consume();
            return binary(CAST_EXPR, null, left, singleType(), s);
        }
        return left;
    }

    private XQueryAST unaryExpr() throws XQueryException {
        if (LA(1) == MINUS || LA(1) == PLUS) {
            int s = mP;
            XQueryAST n = node(UNARY_EXPR);
            n.addChild(leaf(consume()));
            n.addChild(unaryExpr());
            return span(n, s);
        }
        return valueExpr();
    }

    private XQueryAST valueExpr() throws XQueryException {
        int s = mP;
        if (isWord(1, "validate") && (LA(2) == LBRACE || isWord(2, "lax") || isWord(2, "strict"))) {
            XQueryAST n = node(VALIDATE_EXPR);
            consume();
            if (LA(1) != LBRACE) {
                n.addChild(leaf(consume()));
            }
            expect(LBRACE, "'{'");
            n.addChild(expr());
            expect(RBRACE, "'}'");
            return span(n, s);
        }
        if (LA(1) == PRAGMA_BEGIN) {
            XQueryAST n = node(EXTENSION_EXPR);
            while (LA(1) == PRAGMA_BEGIN) {
                int p = mP;
                XQueryAST pragma = node(PRAGMA);
                consume();
                pragma.addChild(expectName());
                if (LA(1) == PRAGMA_CONTENTS) {
                    pragma.addChild(leaf(consume()));
                }
                expect(PRAGMA_END, "'#)'");
                n.addChild(span(pragma, p));
            }
            expect(LBRACE, "'{'");
            if (LA(1) != RBRACE) {
                n.addChild(expr());
            }
            expect(RBRACE, "'}'");
            return span(n, s);
        }
        return pathExpr();
    }

    // ---- paths ----

    private XQueryAST pathExpr() throws XQueryException {
        int s = mP;
        XQueryAST path = node(RELATIVE_PATH_EXPR);
        boolean isPath = false;
        if (LA(1) == SLASH || LA(1) == SLASH_SLASH) {
            isPath = true;
            int t = mP;
            XQueryAST slash = leaf(consume());
            if (canStartStep()) {
                slash.addChild(stepExpr());
            } else if (slash.getType() == SLASH_SLASH) {
                slash.addChild(errorNode("expected a step but found " + describe(LT(1))));
            }
            path.addChild(span(slash, t));
        } else {
            XQueryAST first = stepExpr();
            isPath = first.getType() == FORWARD_STEP || first.getType() == ABBREV_REVERSE_STEP
                || first.getType() == FILTER_EXPR && (first.getChild(0).getType() == FORWARD_STEP
                || first.getChild(0).getType() == EXPR) || first.getType() == EXPR;
            path.addChild(first);
        }
        while (LA(1) == SLASH || LA(1) == SLASH_SLASH) {
            isPath = true;
            int t = mP;
            XQueryAST slash = leaf(consume());
            slash.addChild(stepExpr());
            path.addChild(span(slash, t));
        }
        if (!isPath) {
            XQueryAST only = path.getChild(0);
            path.deleteChild(0);
            return only;
        }
        return span(path, s);
    }

    private boolean canStartStep() {
        switch (LA(1)) {
            case AT_SIGN: case DOT: case DOT_DOT: case STAR: case WILDCARD: case DOLLAR: case LPAREN:
            case STRING_LITERAL: case INTEGER_LITERAL: case DECIMAL_LITERAL: case DOUBLE_LITERAL: case TAG_START:
            case XML_COMMENT: case XML_PI:
                return true;
            default:
                return isName(1);
        }
    }

    private XQueryAST stepExpr() throws XQueryException {
        int s = mP;
        XQueryAST step;
        if (LA(1) == DOT_DOT) {
            consume();
            step = span(node(ABBREV_REVERSE_STEP), s);
        } else if (LA(1) == AT_SIGN) {
            step = node(FORWARD_STEP);
            step.addChild(leaf(consume()));
            step.addChild(nodeTest());
            span(step, s);
        } else if (isName(1) && LA(2) == COLON_COLON && AXES.containsKey(LT(1).getText())) {
            step = axisStep(s);
        } else if (isName(1) && LA(2) == LPAREN && KIND_TESTS.contains(LT(1).getText())) {
            step = node(FORWARD_STEP);
            step.addChild(kindTest(false));
            span(step, s);
        } else if (LA(1) == STAR || LA(1) == WILDCARD
            || isName(1) && LA(2) != LPAREN && !isComputedConstructor() && !isBlockKeyword()) {
            step = node(FORWARD_STEP);
            step.addChild(nodeTest());
            span(step, s);
        } else {
            step = primaryExpr();
        }
        if (LA(1) == LBRACKET) {
            XQueryAST filter = node(FILTER_EXPR);
            filter.addChild(step);
            int l = mP;
            XQueryAST list = node(PREDICATE_LIST);
            while (LA(1) == LBRACKET) {
                int p = mP;
                XQueryAST predicate = node(PREDICATE);
                consume();
                predicate.addChild(expr());
                expect(RBRACKET, "']'");
                list.addChild(span(predicate, p));
            }
            filter.addChild(span(list, l));
            step = span(filter, s);
        }
        return step;
    }

    /** An explicit axis step: the axis (with its '::') and the node test, in an expression list node. */
    private XQueryAST axisStep(int s) throws XQueryException {
        XQueryAST step = node(EXPR);
        XQueryToken axisToken = consume();
        XQueryAST axis = leaf(axisToken, AXES.get(axisToken.getText()));
        consume();
        step.addChild(span(axis, s));
        if (isName(1) && LA(2) == LPAREN && KIND_TESTS.contains(LT(1).getText())) {
            step.addChild(kindTest(false));
        } else {
            step.addChild(nodeTest());
        }
        return span(step, s);
    }

    private XQueryAST nodeTest() throws XQueryException {
        if (isName(1) && LA(2) == LPAREN && KIND_TESTS.contains(LT(1).getText())) {
            return kindTest(false);
        }
        int s = mP;
        XQueryAST test = node(NAME_TEST);
        if (LA(1) == STAR || LA(1) == WILDCARD) {
            test.addChild(leaf(consume(), WILDCARD));
        } else {
            test.addChild(expectName());
        }
        return span(test, s);
    }

    private boolean isComputedConstructor() {
        if (isWord(1, "element") || isWord(1, "attribute") || isWord(1, "processing-instruction")) {
            return LA(2) == LBRACE || isName(2) && LA(3) == LBRACE;
        }
        return (isWord(1, "document") || isWord(1, "text") || isWord(1, "comment")) && LA(2) == LBRACE;
    }

    private boolean isBlockKeyword() {
        return (isWord(1, "ordered") || isWord(1, "unordered")) && LA(2) == LBRACE;
    }

    private XQueryAST primaryExpr() throws XQueryException {
        int s = mP;
        switch (LA(1)) {
            case STRING_LITERAL: case INTEGER_LITERAL: case DECIMAL_LITERAL: case DOUBLE_LITERAL:
                return leaf(consume());
            case DOLLAR:
                return varRef();
            case DOT:
                consume();
                return span(node(CONTEXT_ITEM_EXPR), s);
            case LPAREN: {
                XQueryAST n = node(PARENTHESIZED_EXPR);
                consume();
                if (LA(1) != RPAREN) {
                    n.addChild(expr());
                }
                expect(RPAREN, "')'");
                return span(n, s);
            }
            case TAG_START:
                return dirElemConstructor();
            case XML_COMMENT:
                consume();
                return span(node(DIR_COMMENT_CONSTRUCTOR), s);
            case XML_PI:
                consume();
                return span(node(DIR_PI_CONSTRUCTOR), s);
            default:
                break;
        }
        if (isBlockKeyword()) {
            XQueryAST n = node(isWord(1, "ordered") ? ORDERED_EXPR : UNORDERED_EXPR);
            consume();
            n.addChild(enclosedBody());
            return span(n, s);
        }
        if (isComputedConstructor()) {
            return computedConstructor();
        }
        if (isName(1) && LA(2) == LPAREN && !NOT_FUNCTIONS.contains(LT(1).getText())) {
            XQueryAST call = node(FUNCTION_CALL);
            call.addChild(leaf(consume(), FUNCTION_NAME));
            consume();
            if (LA(1) != RPAREN) {
                int a = mP;
                XQueryAST args = node(EXPR);
                do {
                    args.addChild(exprSingle());
                } while (LA(1) == COMMA && consume() != null);
                call.addChild(span(args, a));
            }
            expect(RPAREN, "')'");
            return span(call, s);
        }
        return errorNode("unexpected " + describe(LT(1)));
    }

    private XQueryAST varRef() throws XQueryException {
        int s = mP;
        XQueryAST ref = node(VAR_REF);
        if (expect(DOLLAR, "'$'")) {
            ref.addChild(expectName());
        } else {
            ref.addChild(errorNode("expected a variable"));
        }
        return span(ref, s);
    }

    /** '{' Expr '}' as an enclosed expression node. */
    private XQueryAST enclosedExpr() throws XQueryException {
        int s = mP;
        XQueryAST n = node(ENCLOSED_EXPR);
        expect(LBRACE, "'{'");
        if (LA(1) != RBRACE) {
            n.addChild(expr());
        }
        expect(RBRACE, "'}'");
        return span(n, s);
    }

    /** '{' Expr '}' giving the expression list only. */
    private XQueryAST enclosedBody() throws XQueryException {
        expect(LBRACE, "'{'");
        XQueryAST e = expr();
        expect(RBRACE, "'}'");
        return e;
    }

    private XQueryAST computedConstructor() throws XQueryException {
        int s = mP;
        String w = LT(1).getText();
        consume();
        int type = w.equals("element") ? COMP_ELEM_CONSTRUCTOR : w.equals("attribute") ? COMP_ATTR_CONSTRUCTOR
            : w.equals("processing-instruction") ? COMP_PI_CONSTRUCTOR : w.equals("document")
            ? COMP_DOC_CONSTRUCTOR : w.equals("text") ? COMP_TEXT_CONSTRUCTOR : COMP_COMMENT_CONSTRUCTOR;
        XQueryAST n = node(type);
        if (type == COMP_ELEM_CONSTRUCTOR || type == COMP_ATTR_CONSTRUCTOR || type == COMP_PI_CONSTRUCTOR) {
            if (LA(1) == LBRACE) {
                int e = mP;
                XQueryAST name = node(COMP_NAME_EXPR);
                name.addChild(enclosedBody());
                n.addChild(span(name, e));
            } else {
                n.addChild(expectName());
            }
            expect(LBRACE, "'{'");
            if (LA(1) != RBRACE) {
                n.addChild(expr());
            }
            expect(RBRACE, "'}'");
        } else {
            n.addChild(enclosedBody());
        }
        return span(n, s);
    }

    private XQueryAST dirElemConstructor() throws XQueryException {
        int s = mP;
        XQueryAST n = node(DIR_ELEM_CONSTRUCTOR);
        consume();
        XQueryAST name = expectName();
        n.addChild(name);
        int a = mP;
        XQueryAST attributes = node(DIR_ATTRIBUTE_LIST);
        while (LA(1) == QNAME) {
            int t = mP;
            XQueryToken attrName = consume();
            XQueryAST attr = node(attrName.getText().equals("xmlns") || attrName.getText().startsWith("xmlns:")
                ? DIR_NAMESPACE_ATTRIBUTE : DIR_ATTRIBUTE);
            attr.addChild(leaf(attrName));
            expect(EQUALS, "'='");
            int v = mP;
            XQueryAST value = node(DIR_ATTRIBUTE_VALUE);
            int quote = LA(1);
            if (quote == QUOT || quote == APOS) {
                consume();
                while (LA(1) != quote && LA(1) != Token.EOF) {
                    if (LA(1) == ELEMENT_CONTENT) {
                        int c = mP;
                        consume();
                        value.addChild(span(node(CHAR_DATA), c));
                    } else if (LA(1) == LBRACE) {
                        value.addChild(enclosedExpr());
                    } else {
                        value.addChild(errorNode("unexpected " + describe(LT(1)) + " in an attribute value"));
                        break;
                    }
                }
                expect(quote, "the end of the attribute value");
            } else {
                error("expected an attribute value but found " + describe(LT(1)));
            }
            attr.addChild(span(value, v));
            attributes.addChild(span(attr, t));
        }
        n.addChild(mP > a ? span(attributes, a) : span(attributes, a - 1));
        if (LA(1) == EMPTY_TAG_END) {
            consume();
            return span(n, s);
        }
        if (!expect(TAG_END, "'>'")) {
            return span(n, s);
        }
        int c = mP;
        XQueryAST content = node(DIR_ELEM_CONTENT);
        while (LA(1) != END_TAG_START && LA(1) != Token.EOF) {
            int i = mP;
            switch (LA(1)) {
                case ELEMENT_CONTENT:
                    consume();
                    content.addChild(span(node(CHAR_DATA), i));
                    break;
                case TAG_START:
                    content.addChild(dirElemConstructor());
                    break;
                case LBRACE:
                    content.addChild(enclosedExpr());
                    break;
                case XML_COMMENT:
                    consume();
                    content.addChild(span(node(DIR_COMMENT_CONSTRUCTOR), i));
                    break;
                case XML_PI:
                    consume();
                    content.addChild(span(node(DIR_PI_CONSTRUCTOR), i));
                    break;
                case CDATA:
                    consume();
                    content.addChild(span(node(CDATA_SECTION), i));
                    break;
                default:
                    content.addChild(errorNode("unexpected " + describe(LT(1)) + " in element content"));
                    if (mP == i) {
                        consume();
                    }
            }
        }
        if (content.getChildCount() > 0) {
            n.addChild(span(content, c));
        }
        if (expect(END_TAG_START, "'</" + name.getText() + ">'")) {
            if (LA(1) == QNAME && !LT(1).getText().equals(name.getText())) {
                error("end tag '" + LT(1).getText() + "' does not match start tag '" + name.getText() + "'");
            }
            if (LA(1) == QNAME) {
                consume();
            }
            expect(TAG_END, "'>'");
        }
        return span(n, s);
    }

    // ---- types ----

    /** 'as' SequenceType, as a type declaration node. */
    private XQueryAST typeDeclaration() throws XQueryException {
        int s = mP;
        XQueryAST n = node(TYPE_DECLARATION);
        consume();
        n.addChild(sequenceType());
        return span(n, s);
    }

    private XQueryAST sequenceType() throws XQueryException {
        int s = mP;
        XQueryAST n = node(SEQUENCE_TYPE);
        if (isWord(1, "empty-sequence") && LA(2) == LPAREN) {
            XQueryAST empty = leaf(consume(), EMPTY_SEQUENCE);
            consume();
            expect(RPAREN, "')'");
            n.addChild(span(empty, s));
            return span(n, s);
        }
        if (isWord(1, "item") && LA(2) == LPAREN) {
            consume();
            consume();
            expect(RPAREN, "')'");
            n.addChild(span(node(ITEM_TYPE), s));
        } else if (isName(1) && LA(2) == LPAREN && KIND_TESTS.contains(LT(1).getText())) {
            n.addChild(kindTest(true));
        } else {
            n.addChild(expectName());
        }
        if (LA(1) == STAR || LA(1) == PLUS || LA(1) == QUESTION) {
            XQueryToken occurrence = consume();
            n.addChild(leaf(occurrence, occurrence.getType() == STAR ? OCCURRENCE_STAR : occurrence.getType()));
        }
        return span(n, s);
    }

    private XQueryAST singleType() throws XQueryException {
        int s = mP;
        // a single type has the shape of a sequence type: atomic type name, optional '?'
        XQueryAST n = node(SEQUENCE_TYPE);
        n.addChild(expectName());
        if (LA(1) == QUESTION) {
            n.addChild(leaf(consume()));
        }
        return span(n, s);
    }

    /** A kind test: the sequence type form (seqType) or the path step form. */
    private XQueryAST kindTest(boolean seqType) throws XQueryException {
        int s = mP;
        String w = LT(1).getText();
        XQueryToken keyword = consume();
        consume();
        XQueryAST n;
        if (w.equals("element") || w.equals("attribute")) {
            boolean element = w.equals("element");
            n = seqType ? node(element ? ELEMENT_TYPE : ATTRIBUTE_TYPE) : leaf(keyword, element ? ELEMENT : ATTRIBUTE);
            if (LA(1) != RPAREN) {
                n.addChild(LA(1) == STAR ? leaf(consume(), WILDCARD) : expectName());
                if (LA(1) == COMMA) {
                    consume();
                    n.addChild(expectName());
                    if (LA(1) == QUESTION) {
                        n.addChild(leaf(consume()));
                    }
                }
            }
        } else if (w.equals("schema-element") || w.equals("schema-attribute")) {
            boolean element = w.equals("schema-element");
            n = node(seqType ? (element ? SCHEMA_ELEMENT_TYPE : SCHEMA_ATTRIBUTE_TYPE)
                : (element ? SCHEMA_ELEMENT_TEST : SCHEMA_ATTRIBUTE_TEST));
            n.addChild(expectName());
        } else if (w.equals("document-node")) {
            n = node(seqType ? DOCUMENT_TYPE : DOCUMENT_TEST);
            if (isWord(1, "element") || isWord(1, "schema-element")) {
                n.addChild(kindTest(true));
            }
        } else if (w.equals("processing-instruction")) {
            n = node(seqType ? PI_TYPE : PI_TEST);
            if (LA(1) == STRING_LITERAL) {
                n.addChild(leaf(consume()));
            } else if (LA(1) != RPAREN) {
                n.addChild(expectName());
            }
        } else if (w.equals("comment")) {
            n = seqType ? node(COMMENT_TYPE) : leaf(keyword, COMMENT);
        } else if (w.equals("text")) {
            n = seqType ? node(TEXT_TYPE) : leaf(keyword, TEXT);
        } else {
            n = node(seqType ? ANY_KIND_TYPE : ANY_KIND_TEST);
        }
        expect(RPAREN, "')'");
        return span(n, s);
    }
}
