/* Stand-in for the XQuery engine's built-in function (oracle.xml.xquery.operators.BaseOperator), written from this project's calls. */
package oracle.xml.xquery.operators;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.RootTypeManager;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeNode;
import oracle.xml.xquery.xdbc.Context;

/**
 * A built-in function: the XQuery 1.0 functions (fn:) and the constructor functions of the built-in
 * atomic types (xs:), from the table below ("name($param as type, ...) as type").
 */
public class BaseOperator extends Operator {
    private static final String[] FN = {
        "node-name($arg as node?) as QName?", "nilled($arg as node?) as boolean?",
        "string() as string", "string($arg as item?) as string", "data($arg as item*) as anyAtomicType*",
        "base-uri() as anyURI?", "base-uri($arg as node?) as anyURI?", "document-uri($arg as node?) as anyURI?",
        "error() as none", "error($error as QName) as none", "error($error as QName?, $description as string) as none",
        "error($error as QName?, $description as string, $error-object as item*) as none",
        "trace($value as item*, $label as string) as item*",
        "abs($arg as numeric?) as numeric?", "ceiling($arg as numeric?) as numeric?", "floor($arg as numeric?) as numeric?",
        "round($arg as numeric?) as numeric?", "round-half-to-even($arg as numeric?) as numeric?",
        "round-half-to-even($arg as numeric?, $precision as integer) as numeric?",
        "codepoints-to-string($arg as integer*) as string", "string-to-codepoints($arg as string?) as integer*",
        "compare($comparand1 as string?, $comparand2 as string?) as integer?",
        "compare($comparand1 as string?, $comparand2 as string?, $collation as string) as integer?",
        "codepoint-equal($comparand1 as string?, $comparand2 as string?) as boolean?",
        "concat($arg1 as anyAtomicType?, $arg2 as anyAtomicType?) as string",
        "string-join($arg1 as string*, $arg2 as string) as string",
        "substring($sourceString as string?, $startingLoc as double) as string",
        "substring($sourceString as string?, $startingLoc as double, $length as double) as string",
        "string-length() as integer", "string-length($arg as string?) as integer",
        "normalize-space() as string", "normalize-space($arg as string?) as string",
        "normalize-unicode($arg as string?) as string", "normalize-unicode($arg as string?, $normalizationForm as string) as string",
        "upper-case($arg as string?) as string", "lower-case($arg as string?) as string",
        "translate($arg as string?, $mapString as string, $transString as string) as string",
        "encode-for-uri($uri-part as string?) as string", "iri-to-uri($iri as string?) as string",
        "escape-html-uri($uri as string?) as string",
        "contains($arg1 as string?, $arg2 as string?) as boolean",
        "contains($arg1 as string?, $arg2 as string?, $collation as string) as boolean",
        "starts-with($arg1 as string?, $arg2 as string?) as boolean",
        "starts-with($arg1 as string?, $arg2 as string?, $collation as string) as boolean",
        "ends-with($arg1 as string?, $arg2 as string?) as boolean",
        "ends-with($arg1 as string?, $arg2 as string?, $collation as string) as boolean",
        "substring-before($arg1 as string?, $arg2 as string?) as string",
        "substring-before($arg1 as string?, $arg2 as string?, $collation as string) as string",
        "substring-after($arg1 as string?, $arg2 as string?) as string",
        "substring-after($arg1 as string?, $arg2 as string?, $collation as string) as string",
        "matches($input as string?, $pattern as string) as boolean",
        "matches($input as string?, $pattern as string, $flags as string) as boolean",
        "replace($input as string?, $pattern as string, $replacement as string) as string",
        "replace($input as string?, $pattern as string, $replacement as string, $flags as string) as string",
        "tokenize($input as string?, $pattern as string) as string*",
        "tokenize($input as string?, $pattern as string, $flags as string) as string*",
        "resolve-uri($relative as string?) as anyURI?", "resolve-uri($relative as string?, $base as string) as anyURI?",
        "true() as boolean", "false() as boolean", "not($arg as item*) as boolean", "boolean($arg as item*) as boolean",
        "years-from-duration($arg as duration?) as integer?", "months-from-duration($arg as duration?) as integer?",
        "days-from-duration($arg as duration?) as integer?", "hours-from-duration($arg as duration?) as integer?",
        "minutes-from-duration($arg as duration?) as integer?", "seconds-from-duration($arg as duration?) as decimal?",
        "year-from-dateTime($arg as dateTime?) as integer?", "month-from-dateTime($arg as dateTime?) as integer?",
        "day-from-dateTime($arg as dateTime?) as integer?", "hours-from-dateTime($arg as dateTime?) as integer?",
        "minutes-from-dateTime($arg as dateTime?) as integer?", "seconds-from-dateTime($arg as dateTime?) as decimal?",
        "timezone-from-dateTime($arg as dateTime?) as dayTimeDuration?",
        "year-from-date($arg as date?) as integer?", "month-from-date($arg as date?) as integer?",
        "day-from-date($arg as date?) as integer?", "timezone-from-date($arg as date?) as dayTimeDuration?",
        "hours-from-time($arg as time?) as integer?", "minutes-from-time($arg as time?) as integer?",
        "seconds-from-time($arg as time?) as decimal?", "timezone-from-time($arg as time?) as dayTimeDuration?",
        "adjust-dateTime-to-timezone($arg as dateTime?) as dateTime?",
        "adjust-dateTime-to-timezone($arg as dateTime?, $timezone as dayTimeDuration?) as dateTime?",
        "adjust-date-to-timezone($arg as date?) as date?",
        "adjust-date-to-timezone($arg as date?, $timezone as dayTimeDuration?) as date?",
        "adjust-time-to-timezone($arg as time?) as time?",
        "adjust-time-to-timezone($arg as time?, $timezone as dayTimeDuration?) as time?",
        "dateTime($arg1 as date?, $arg2 as time?) as dateTime?",
        "resolve-QName($qname as string?, $element as element) as QName?",
        "QName($paramURI as string?, $paramQName as string) as QName",
        "prefix-from-QName($arg as QName?) as NCName?", "local-name-from-QName($arg as QName?) as NCName?",
        "namespace-uri-from-QName($arg as QName?) as anyURI?",
        "namespace-uri-for-prefix($prefix as string?, $element as element) as anyURI?",
        "in-scope-prefixes($element as element) as string*",
        "name() as string", "name($arg as node?) as string", "local-name() as string", "local-name($arg as node?) as string",
        "namespace-uri() as anyURI", "namespace-uri($arg as node?) as anyURI",
        "number() as double", "number($arg as anyAtomicType?) as double",
        "lang($testlang as string?) as boolean", "lang($testlang as string?, $node as node) as boolean",
        "root() as node", "root($arg as node?) as node?",
        "index-of($seqParam as anyAtomicType*, $srchParam as anyAtomicType) as integer*",
        "index-of($seqParam as anyAtomicType*, $srchParam as anyAtomicType, $collation as string) as integer*",
        "remove($target as item*, $position as integer) as item*",
        "insert-before($target as item*, $position as integer, $inserts as item*) as item*",
        "reverse($arg as item*) as item*",
        "subsequence($sourceSeq as item*, $startingLoc as double) as item*",
        "subsequence($sourceSeq as item*, $startingLoc as double, $length as double) as item*",
        "unordered($sourceSeq as item*) as item*",
        "distinct-values($arg as anyAtomicType*) as anyAtomicType*",
        "distinct-values($arg as anyAtomicType*, $collation as string) as anyAtomicType*",
        "empty($arg as item*) as boolean", "exists($arg as item*) as boolean",
        "zero-or-one($arg as item*) as item?", "one-or-more($arg as item*) as item+", "exactly-one($arg as item*) as item",
        "deep-equal($parameter1 as item*, $parameter2 as item*) as boolean",
        "deep-equal($parameter1 as item*, $parameter2 as item*, $collation as string) as boolean",
        "count($arg as item*) as integer", "avg($arg as anyAtomicType*) as anyAtomicType?",
        "max($arg as anyAtomicType*) as anyAtomicType?", "max($arg as anyAtomicType*, $collation as string) as anyAtomicType?",
        "min($arg as anyAtomicType*) as anyAtomicType?", "min($arg as anyAtomicType*, $collation as string) as anyAtomicType?",
        "sum($arg as anyAtomicType*) as anyAtomicType", "sum($arg as anyAtomicType*, $zero as anyAtomicType?) as anyAtomicType?",
        "id($arg as string*) as element*", "id($arg as string*, $node as node) as element*",
        "idref($arg as string*) as node*", "idref($arg as string*, $node as node) as node*",
        "doc($uri as string?) as document-node?", "doc-available($uri as string?) as boolean",
        "collection() as node*", "collection($arg as string?) as node*",
        "position() as integer", "last() as integer",
        "current-dateTime() as dateTime", "current-date() as date", "current-time() as time",
        "implicit-timezone() as dayTimeDuration", "default-collation() as string", "static-base-uri() as anyURI?",
    };

    private static final String[] XS_CONSTRUCTORS = {
        "string", "boolean", "decimal", "float", "double", "duration", "dateTime", "time", "date", "gYearMonth", "gYear",
        "gMonthDay", "gDay", "gMonth", "hexBinary", "base64Binary", "anyURI", "QName", "normalizedString", "token",
        "language", "NMTOKEN", "Name", "NCName", "ID", "IDREF", "ENTITY", "integer", "nonPositiveInteger",
        "negativeInteger", "long", "int", "short", "byte", "nonNegativeInteger", "unsignedLong", "unsignedInt",
        "unsignedShort", "unsignedByte", "positiveInteger", "yearMonthDuration", "dayTimeDuration", "untypedAtomic",
    };

    private static List<Operator> c_all;

    private final int[] m_arityRange;

    /** A built-in function; arityRange {min, max} for a variable number of arguments, else null. */
    public BaseOperator(QNameToken name, int kind, Signature signature, int[] arityRange) {
        super(name, kind, signature);
        m_arityRange = arityRange;
    }

    public boolean isBaseOperator() {
        return true;
    }

    public boolean isVariableArity() {
        return m_arityRange != null;
    }

    /** {min, max} number of arguments of a variable-arity function. */
    public int[] getVariableArityRange() {
        return m_arityRange;
    }

    public boolean accepts(int arity) {
        return m_arityRange == null ? arity == getArity() : arity >= m_arityRange[0] && arity <= m_arityRange[1];
    }

    /** The built-in functions (fn: and xs:), built once. */
    public static synchronized List<Operator> getBuiltinOperators() {
        if (c_all == null) {
            List<Operator> all = new ArrayList<Operator>();
            for (String decl : FN) {
                all.add(parse(decl));
            }
            for (String type : XS_CONSTRUCTORS) {
                XQueryType t = type(type);
                List<XQueryType> in = new ArrayList<XQueryType>();
                in.add(XQueryTypeNode.quantified(XQueryType.ANYATOMICTYPE, XQueryType.QUANT_QUESTION));
                List<QNameToken> names = new ArrayList<QNameToken>();
                names.add(new QNameToken("arg", "", ""));
                all.add(new BaseOperator(new QNameToken(type, Context.XS_NS, "xs"), KIND_CONSTRUCTOR,
                    new Signature(names, in, XQueryTypeNode.quantified((XQueryTypeNode) t, XQueryType.QUANT_QUESTION)), null));
            }
            c_all = all;
        }
        return c_all;
    }

    private static BaseOperator parse(String decl) {
        int open = decl.indexOf('(');
        int close = decl.indexOf(')');
        String name = decl.substring(0, open);
        List<QNameToken> names = new ArrayList<QNameToken>();
        List<XQueryType> types = new ArrayList<XQueryType>();
        String params = decl.substring(open + 1, close).trim();
        if (params.length() > 0) {
            for (String p : params.split(",")) {
                String[] parts = p.trim().split(" as ");
                names.add(new QNameToken(parts[0].substring(1), "", ""));
                types.add(type(parts[1]));
            }
        }
        XQueryType out = type(decl.substring(decl.indexOf(" as ", close) + 4));
        int[] range = name.equals("concat") ? new int[] { 2, Integer.MAX_VALUE } : null;
        return new BaseOperator(new QNameToken(name, Context.FN_NS, "fn"), KIND_BUILTIN, new Signature(names, types, out), range);
    }

    private static XQueryType type(String text) {
        int q = XQueryType.QUANT_ONE;
        char last = text.charAt(text.length() - 1);
        if (last == '?' || last == '*' || last == '+') {
            q = last == '?' ? XQueryType.QUANT_QUESTION : last == '*' ? XQueryType.QUANT_STAR : XQueryType.QUANT_PLUS;
            text = text.substring(0, text.length() - 1);
        }
        XQueryTypeNode t;
        if (text.equals("item")) {
            t = XQueryType.ITEM;
        } else if (text.equals("node")) {
            t = XQueryType.NODE;
        } else if (text.equals("element")) {
            t = XQueryType.ANYELEMENT;
        } else if (text.equals("document-node")) {
            t = XQueryType.DOCUMENT;
        } else if (text.equals("numeric")) {
            t = XQueryType.NUMERIC;
        } else if (text.equals("none")) {
            t = XQueryType.NONE;
        } else {
            t = (XQueryTypeNode) RootTypeManager.INSTANCE.findType(new QNameToken(text, Context.XS_NS, "xs"));
        }
        return XQueryTypeNode.quantified(t, q);
    }
}
