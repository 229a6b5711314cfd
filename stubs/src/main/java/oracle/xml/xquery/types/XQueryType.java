/* Stand-in for the XQuery engine's sequence type (oracle.xml.xquery.types), written from this project's calls. */
package oracle.xml.xquery.types;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.tokens.QNameToken;

/**
 * A sequence type. Every type is an XQueryTypeNode tree (see there); this class holds the built-in
 * types and the questions asked of a type as a whole.
 */
public abstract class XQueryType {
    static final String XS = "http://www.w3.org/2001/XMLSchema";

    // kinds (XQueryTypeNode.kind())
    public static final int KIND_NONE = 0;
    public static final int KIND_EMPTY = 1;
    public static final int KIND_ATOMIC = 2;
    public static final int KIND_SIMPLE_NON_ATOMIC = 3;
    public static final int KIND_COMPLEX = 4;
    public static final int KIND_SEQUENCE = 5;
    public static final int KIND_CHOICE = 6;
    public static final int KIND_ALL = 7;
    public static final int KIND_STAR = 8;
    public static final int KIND_CHANGED_ITEM = 9;
    public static final int KIND_ATTRIBUTE = 4097;
    public static final int KIND_COMMENT = 4098;
    public static final int KIND_DOCUMENT = 4099;
    public static final int KIND_ELEMENT = 4100;
    public static final int KIND_NAMESPACE = 4101;
    public static final int KIND_PI = 4102;
    public static final int KIND_TEXT = 4103;

    // quantifiers
    public static final int QUANT_ONE = 1;
    public static final int QUANT_QUESTION = 2;
    public static final int QUANT_PLUS = 3;
    public static final int QUANT_STAR = 4;

    public static final XQueryTypeNode EMPTY_SEQ = new XQueryTypeKindNode(KIND_EMPTY, "empty-sequence", null);
    /**
     * The type none gets the empty kind here, while the XQuery formal semantics keeps none, the
     * type with no values, apart from empty-sequence().
     */
    public static final XQueryTypeNode NONE = new XQueryTypeKindNode(KIND_EMPTY, "none", null);
    public static final XQueryTypeNode ANYTUPLE = new XQueryTypeKindNode(KIND_NONE, "tuple", null);
    public static final XQueryTypeComplexNode ANYTYPE = new XQueryTypeComplexNode(xs("anyType"), null);
    public static final XQueryTypeComplexNode UNTYPED = new XQueryTypeComplexNode(xs("untyped"), ANYTYPE);
    public static final XQueryTypeSimpleNode ANYSIMPLETYPE = simple("anySimpleType", null);
    public static final XQueryTypeSimpleNode ANYATOMICTYPE = atomic("anyAtomicType", ANYSIMPLETYPE);
    public static final XQueryTypeSimpleNode UNTYPEDATOMIC = atomic("untypedAtomic", ANYATOMICTYPE);
    public static final XQueryTypeSimpleNode STRING = atomic("string", ANYATOMICTYPE);
    public static final XQueryTypeSimpleNode NORMALIZEDSTRING = atomic("normalizedString", STRING);
    public static final XQueryTypeSimpleNode TOKEN = atomic("token", NORMALIZEDSTRING);
    public static final XQueryTypeSimpleNode LANGUAGE = atomic("language", TOKEN);
    public static final XQueryTypeSimpleNode NMTOKEN = atomic("NMTOKEN", TOKEN);
    public static final XQueryTypeSimpleNode NAME = atomic("Name", TOKEN);
    public static final XQueryTypeSimpleNode NCNAME = atomic("NCName", NAME);
    public static final XQueryTypeSimpleNode ID = atomic("ID", NCNAME);
    public static final XQueryTypeSimpleNode IDREF = atomic("IDREF", NCNAME);
    public static final XQueryTypeSimpleNode ENTITY = atomic("ENTITY", NCNAME);
    public static final XQueryTypeSimpleNode BOOLEAN = atomic("boolean", ANYATOMICTYPE);
    public static final XQueryTypeSimpleNode DECIMAL = atomic("decimal", ANYATOMICTYPE);
    public static final XQueryTypeSimpleNode INTEGER = atomic("integer", DECIMAL);
    public static final XQueryTypeSimpleNode NONPOSITIVEINTEGER = atomic("nonPositiveInteger", INTEGER);
    public static final XQueryTypeSimpleNode NEGATIVEINTEGER = atomic("negativeInteger", NONPOSITIVEINTEGER);
    public static final XQueryTypeSimpleNode LONG = atomic("long", INTEGER);
    public static final XQueryTypeSimpleNode INT = atomic("int", LONG);
    public static final XQueryTypeSimpleNode SHORT = atomic("short", INT);
    public static final XQueryTypeSimpleNode BYTE = atomic("byte", SHORT);
    public static final XQueryTypeSimpleNode NONNEGATIVEINTEGER = atomic("nonNegativeInteger", INTEGER);
    public static final XQueryTypeSimpleNode UNSIGNEDLONG = atomic("unsignedLong", NONNEGATIVEINTEGER);
    public static final XQueryTypeSimpleNode UNSIGNEDINT = atomic("unsignedInt", UNSIGNEDLONG);
    public static final XQueryTypeSimpleNode UNSIGNEDSHORT = atomic("unsignedShort", UNSIGNEDINT);
    public static final XQueryTypeSimpleNode UNSIGNEDBYTE = atomic("unsignedByte", UNSIGNEDSHORT);
    public static final XQueryTypeSimpleNode POSITIVEINTEGER = atomic("positiveInteger", NONNEGATIVEINTEGER);
    public static final XQueryTypeSimpleNode FLOAT = atomic("float", ANYATOMICTYPE);
    public static final XQueryTypeSimpleNode DOUBLE = atomic("double", ANYATOMICTYPE);
    public static final XQueryTypeSimpleNode DURATION = atomic("duration", ANYATOMICTYPE);
    public static final XQueryTypeSimpleNode DAYTIMEDURATION = atomic("dayTimeDuration", DURATION);
    public static final XQueryTypeSimpleNode YEARMONTHDURATION = atomic("yearMonthDuration", DURATION);
    public static final XQueryTypeSimpleNode DATETIME = atomic("dateTime", ANYATOMICTYPE);
    public static final XQueryTypeSimpleNode TIME = atomic("time", ANYATOMICTYPE);
    public static final XQueryTypeSimpleNode DATE = atomic("date", ANYATOMICTYPE);
    public static final XQueryTypeSimpleNode GYEARMONTH = atomic("gYearMonth", ANYATOMICTYPE);
    public static final XQueryTypeSimpleNode GYEAR = atomic("gYear", ANYATOMICTYPE);
    public static final XQueryTypeSimpleNode GMONTHDAY = atomic("gMonthDay", ANYATOMICTYPE);
    public static final XQueryTypeSimpleNode GDAY = atomic("gDay", ANYATOMICTYPE);
    public static final XQueryTypeSimpleNode GMONTH = atomic("gMonth", ANYATOMICTYPE);
    public static final XQueryTypeSimpleNode HEXBINARY = atomic("hexBinary", ANYATOMICTYPE);
    public static final XQueryTypeSimpleNode BASE64BINARY = atomic("base64Binary", ANYATOMICTYPE);
    public static final XQueryTypeSimpleNode ANYURI = atomic("anyURI", ANYATOMICTYPE);
    public static final XQueryTypeSimpleNode QNAME = atomic("QName", ANYATOMICTYPE);
    public static final XQueryTypeSimpleNode NOTATION = atomic("NOTATION", ANYATOMICTYPE);
    /**
     * IDREFS, NMTOKENS and ENTITIES carry no item type here, while XML Schema defines them as
     * lists of IDREF, NMTOKEN and ENTITY.
     */
    public static final XQueryTypeSimpleNode IDREFS = list("IDREFS");
    public static final XQueryTypeSimpleNode NMTOKENS = list("NMTOKENS");
    public static final XQueryTypeSimpleNode ENTITIES = list("ENTITIES");
    public static final XQueryTypeNode NUMERIC = new XQueryTypeAltNode("numeric", DECIMAL, new XQueryTypeAltNode(null, FLOAT, DOUBLE));
    public static final XQueryTypeNode ANYELEMENT = new XQueryTypeElementNode(NameTest.ANY, ANYTYPE, null);
    public static final XQueryTypeNode ANYATTRIBUTE = new XQueryTypeAttributeNode(NameTest.ANY, ANYSIMPLETYPE, null);
    public static final XQueryTypeNode UNTYPEDELEMENT = new XQueryTypeElementNode(NameTest.ANY, UNTYPED, null);
    public static final XQueryTypeNode UNTYPEDATTRIBUTE = new XQueryTypeAttributeNode(NameTest.ANY, UNTYPEDATOMIC, null);
    public static final XQueryTypeNode TEXT = new XQueryTypeKindNode(KIND_TEXT, "text", null);
    public static final XQueryTypeNode COMMENT = new XQueryTypeKindNode(KIND_COMMENT, "comment", null);
    public static final XQueryTypeNode NAMESPACE = new XQueryTypeKindNode(KIND_NAMESPACE, "namespace", null);
    public static final XQueryTypeNode ANYPI = new XQueryTypePINode(null);
    public static final XQueryTypeNode ANYELEMENT_TEXT_COMMENT_PI_STAR = new XQueryTypeStarNode(
        new XQueryTypeAltNode(null, ANYELEMENT, new XQueryTypeAltNode(null, TEXT, new XQueryTypeAltNode(null, COMMENT, ANYPI))));
    public static final XQueryTypeNode DOCUMENT = new XQueryTypeKindNode(KIND_DOCUMENT, "document-node", ANYELEMENT_TEXT_COMMENT_PI_STAR);
    public static final XQueryTypeNode UNTYPEDDOCUMENT = new XQueryTypeKindNode(KIND_DOCUMENT, "document-node", UNTYPEDELEMENT);
    public static final XQueryTypeNode NODE = new XQueryTypeAltNode("node", ANYELEMENT, new XQueryTypeAltNode(null, ANYATTRIBUTE,
        new XQueryTypeAltNode(null, TEXT, new XQueryTypeAltNode(null, DOCUMENT, new XQueryTypeAltNode(null, COMMENT,
        new XQueryTypeAltNode(null, ANYPI, NAMESPACE))))));
    public static final XQueryTypeNode ITEM = new XQueryTypeAltNode("item", NODE, ANYATOMICTYPE);
    public static final XQueryTypeNode ITEM_STAR = new XQueryTypeStarNode(ITEM);
    public static final XQueryTypeNode NODE_STAR = new XQueryTypeStarNode(NODE);

    static {
        ANYTYPE.setContent(ANYELEMENT_TEXT_COMMENT_PI_STAR);
        ANYTYPE.setMixed(true);
        UNTYPED.setContent(new XQueryTypeStarNode(new XQueryTypeAltNode(null, UNTYPEDELEMENT,
            new XQueryTypeAltNode(null, TEXT, new XQueryTypeAltNode(null, COMMENT, ANYPI)))));
        UNTYPED.setMixed(true);
    }

    static QNameToken xs(String local) {
        return new QNameToken(local, XS, "xs");
    }

    private static XQueryTypeSimpleNode simple(String local, XQueryTypeSimpleNode base) {
        return new XQueryTypeSimpleNode(xs(local), base, XQueryTypeSimpleNode.UNION);
    }

    private static XQueryTypeSimpleNode atomic(String local, XQueryTypeSimpleNode base) {
        return new XQueryTypeSimpleNode(xs(local), base, XQueryTypeSimpleNode.ATOMIC);
    }

    private static XQueryTypeSimpleNode list(String local) {
        return new XQueryTypeSimpleNode(xs(local), ANYSIMPLETYPE, XQueryTypeSimpleNode.LIST);
    }

    // ---- the type as a whole ----

    /** The node kind (KIND_*). */
    public abstract int kind();

    /** The name of the schema component (type or global element/attribute declaration), or null. */
    public abstract QNameToken name();

    /** The element, attribute or PI name test, or the atomic type's name; null otherwise. */
    public abstract NameTest nameTest();

    /** The type without its occurrence indicator. */
    public abstract XQueryType primeType();

    /** The content of an element, attribute, document or complex type; the type itself otherwise. */
    public abstract XQueryType effectiveType();

    /** 1 exactly one, 2 "?", 3 "+", 4 "*". */
    public abstract int quantifier();

    /** The name of the schema component, as name(). */
    public QNameToken schemaName() {
        return name();
    }

    public boolean isElement() {
        return primeType().kind() == KIND_ELEMENT;
    }

    public boolean isAttribute() {
        return primeType().kind() == KIND_ATTRIBUTE;
    }

    public boolean isDocument() {
        return primeType().kind() == KIND_DOCUMENT;
    }

    public boolean isText() {
        return primeType().kind() == KIND_TEXT;
    }

    public boolean isComment() {
        return primeType().kind() == KIND_COMMENT;
    }

    public boolean isProcessingInstruction() {
        return primeType().kind() == KIND_PI;
    }

    /** True for a choice (item(), node(), a union of types). */
    public boolean isAlternate() {
        return primeType() instanceof XQueryTypeAltNode;
    }

    public boolean isAtomicSimple() {
        return primeType().kind() == KIND_ATOMIC;
    }

    public boolean isComplex() {
        return primeType().kind() == KIND_COMPLEX;
    }

    /** True when every value of this type is a value of the other type (by derivation, occurrence and kind). */
    public boolean isSubtypeOf(XQueryType other) {
        if (other == null) {
            return false;
        }
        if (this == other || other == ITEM_STAR) {
            return true;
        }
        if (!quantifierWithin(quantifier(), other.quantifier())) {
            return false;
        }
        XQueryType mine = primeType();
        XQueryType theirs = other.primeType();
        if (mine == theirs || mine.equals(theirs) || theirs == ITEM) {
            return true;
        }
        if (theirs instanceof XQueryTypeAltNode) {
            for (XQueryTypeNode alt : ((XQueryTypeAltNode) theirs).getChildren()) {
                if (mine.isSubtypeOf(alt)) {
                    return true;
                }
            }
            return false;
        }
        if (mine.kind() != theirs.kind()) {
            return theirs == ANYTYPE && mine.kind() == KIND_ATOMIC;
        }
        if (mine instanceof XQueryTypeSimpleNode) {
            for (XQueryTypeNode t = (XQueryTypeNode) mine; t != null; t = ((XQueryTypeSimpleNode) t).getBaseType()) {
                if (t == theirs || (t.name() != null && t.name().equals(theirs.name()))) {
                    return true;
                }
            }
            return false;
        }
        if (mine instanceof XQueryTypeComplexNode) {
            for (XQueryTypeNode t = (XQueryTypeNode) mine; t instanceof XQueryTypeComplexNode; t = ((XQueryTypeComplexNode) t).getBaseType()) {
                if (t == theirs || (t.name() != null && t.name().equals(theirs.name()))) {
                    return true;
                }
            }
            return theirs == ANYTYPE;
        }
        if (mine instanceof XQueryTypeElementOrAttributeNode) {
            NameTest test = theirs.nameTest();
            NameTest own = mine.nameTest();
            boolean nameOk = test == null || test.getKind() == NameTest.WILDCARD
                || (own != null && own.getKind() == NameTest.QNAME && test.matches(own.getURI(), own.getLocalNCName()));
            return nameOk && mine.effectiveType().isSubtypeOf(theirs.effectiveType());
        }
        return false;
    }

    private static boolean quantifierWithin(int q, int other) {
        switch (other) {
        case QUANT_STAR:
            return true;
        case QUANT_PLUS:
            return q == QUANT_ONE || q == QUANT_PLUS;
        case QUANT_QUESTION:
            return q == QUANT_ONE || q == QUANT_QUESTION;
        default:
            return q == QUANT_ONE;
        }
    }
}
