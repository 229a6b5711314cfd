/*
 * Decides whether an XQuery type, or a type node, is one of the built-in types, and gives a
 * display name for the ones that are. Each isBuiltin check first looks the type's name up in
 * RootTypeManager.INSTANCE. If that lookup finds nothing, it falls back to identity comparisons
 * against a fixed set of library constants. Each getName calls the matching isBuiltin first and
 * returns null for anything not built-in. For the empty-sequence type it returns
 * TreeNodeUtils.EmptytypeString rather than the type's own toString. The XQueryType overloads
 * reduce the type with primeType() before any test, while the XQueryTypeNode overloads work on the
 * node exactly as passed.
 */
package oracle.xquery.mapper.core.common.util;

import oracle.xml.xquery.types.RootTypeManager;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeNode;
import oracle.xquery.mapper.core.ui.mapper.util.TreeNodeUtils;

/**
 * Holds only static methods and no state, so calls can be made in any order.
 */
public class BuiltinTypes {


    /**
     * The type is reduced with primeType() before anything else, so a null argument throws
     * NullPointerException rather than returning false, while a null prime type gives false. A
     * registered schemaName returns true at once; otherwise the result depends on == identity, so
     * an instance that merely equals one of the constants below, and has no registered name,
     * counts as not built-in.
     */
    public static boolean isBuiltin(XQueryType xqType) {
        // Reassigning the parameter only affects this method, which is why getName has to call
        // primeType() again after this check.
        xqType = xqType.primeType();
        // The registry lookup covers any type whose schema name RootTypeManager knows; the
        // constant list also catches types that have no schema name or are absent from the
        // registry.
        return (xqType != null && ((xqType.schemaName() != null && RootTypeManager.INSTANCE.findType(xqType.schemaName()) != null)
                || xqType == XQueryType.ANYATOMICTYPE
                || xqType == XQueryType.ANYATTRIBUTE
                || xqType == XQueryType.ANYELEMENT
                || xqType == XQueryType.ANYPI
                || xqType == XQueryType.ANYSIMPLETYPE
                || xqType == XQueryType.ANYTUPLE
                || xqType == XQueryType.ANYTYPE
                || xqType == XQueryType.ANYURI
                || xqType == XQueryType.BASE64BINARY
                || xqType == XQueryType.BOOLEAN
                || xqType == XQueryType.BYTE
                || xqType == XQueryType.COMMENT
                || xqType == XQueryType.DATE
                || xqType == XQueryType.DATETIME
                || xqType == XQueryType.DAYTIMEDURATION
                || xqType == XQueryType.DECIMAL
                || xqType == XQueryType.DOCUMENT
                || xqType == XQueryType.DOUBLE
                || xqType == XQueryType.DURATION
                || xqType == XQueryType.EMPTY_SEQ
                || xqType == XQueryType.ENTITIES
                || xqType == XQueryType.ENTITY
                || xqType == XQueryType.FLOAT
                || xqType == XQueryType.GDAY
                || xqType == XQueryType.GMONTH
                || xqType == XQueryType.GMONTHDAY
                || xqType == XQueryType.GYEAR
                || xqType == XQueryType.GYEARMONTH
                || xqType == XQueryType.HEXBINARY
                || xqType == XQueryType.ID
                || xqType == XQueryType.IDREF
                || xqType == XQueryType.IDREFS
                || xqType == XQueryType.INT
                || xqType == XQueryType.INTEGER
                || xqType == XQueryType.ITEM
                || xqType == XQueryType.ITEM_STAR
                || xqType == XQueryType.LANGUAGE
                || xqType == XQueryType.LONG
                || xqType == XQueryType.NAME
                || xqType == XQueryType.NAMESPACE
                || xqType == XQueryType.NCNAME
                || xqType == XQueryType.NEGATIVEINTEGER
                || xqType == XQueryType.NMTOKEN
                || xqType == XQueryType.NMTOKENS
                || xqType == XQueryType.NODE
                || xqType == XQueryType.NODE_STAR
                || xqType == XQueryType.NONE
                || xqType == XQueryType.NONNEGATIVEINTEGER
                || xqType == XQueryType.NONPOSITIVEINTEGER
                || xqType == XQueryType.NORMALIZEDSTRING
                || xqType == XQueryType.NOTATION
                || xqType == XQueryType.NUMERIC
                || xqType == XQueryType.POSITIVEINTEGER
                || xqType == XQueryType.QNAME
                || xqType == XQueryType.SHORT
                || xqType == XQueryType.STRING
                || xqType == XQueryType.TEXT
                || xqType == XQueryType.TIME
                || xqType == XQueryType.TOKEN
                || xqType == XQueryType.UNSIGNEDBYTE
                || xqType == XQueryType.UNSIGNEDINT
                || xqType == XQueryType.UNSIGNEDLONG
                || xqType == XQueryType.UNSIGNEDSHORT
                || xqType == XQueryType.UNTYPED
                || xqType == XQueryType.UNTYPEDATOMIC
                || xqType == XQueryType.UNTYPEDATTRIBUTE
                || xqType == XQueryType.UNTYPEDDOCUMENT
                || xqType == XQueryType.UNTYPEDELEMENT
                || xqType == XQueryType.YEARMONTHDURATION));
    }


    /**
     * Unlike the XQueryType overload, this one tests for null first and returns false instead of
     * throwing. No primeType-style reduction is applied, so the node itself must be one of the
     * constants or carry a name the registry resolves.
     */
    public static boolean isBuiltin(XQueryTypeNode typeNode) {
        // The name() lookup runs before the identity chain. A node whose name is registered is
        // built-in even if it is a different instance from every constant listed.
        return (typeNode != null && ((typeNode.name() != null && RootTypeManager.INSTANCE.findType(typeNode.name()) != null)
                || typeNode == XQueryTypeNode.EMPTY_SEQ
                || typeNode == XQueryTypeNode.ANYATOMICTYPE
                || typeNode == XQueryTypeNode.ANYATTRIBUTE
                || typeNode == XQueryTypeNode.ANYELEMENT
                || typeNode == XQueryTypeNode.ANYPI
                || typeNode == XQueryTypeNode.ANYSIMPLETYPE
                || typeNode == XQueryTypeNode.ANYTUPLE
                || typeNode == XQueryTypeNode.ANYTYPE
                || typeNode == XQueryTypeNode.ANYURI
                || typeNode == XQueryTypeNode.BASE64BINARY
                || typeNode == XQueryTypeNode.BOOLEAN
                || typeNode == XQueryTypeNode.BYTE
                || typeNode == XQueryTypeNode.COMMENT
                || typeNode == XQueryTypeNode.DATE
                || typeNode == XQueryTypeNode.DATETIME
                || typeNode == XQueryTypeNode.DAYTIMEDURATION
                || typeNode == XQueryTypeNode.DECIMAL
                || typeNode == XQueryTypeNode.DOCUMENT
                || typeNode == XQueryTypeNode.DOUBLE
                || typeNode == XQueryTypeNode.DURATION
                || typeNode == XQueryTypeNode.EMPTY_SEQ
                || typeNode == XQueryTypeNode.ENTITIES
                || typeNode == XQueryTypeNode.ENTITY
                || typeNode == XQueryTypeNode.FLOAT
                || typeNode == XQueryTypeNode.GDAY
                || typeNode == XQueryTypeNode.GMONTH
                || typeNode == XQueryTypeNode.GMONTHDAY
                || typeNode == XQueryTypeNode.GYEAR
                || typeNode == XQueryTypeNode.GYEARMONTH
                || typeNode == XQueryTypeNode.HEXBINARY
                || typeNode == XQueryTypeNode.ID
                || typeNode == XQueryTypeNode.IDREF
                || typeNode == XQueryTypeNode.IDREFS
                || typeNode == XQueryTypeNode.INT
                || typeNode == XQueryTypeNode.INTEGER
                || typeNode == XQueryTypeNode.ITEM
                || typeNode == XQueryTypeNode.ITEM_STAR
                || typeNode == XQueryTypeNode.LANGUAGE
                || typeNode == XQueryTypeNode.LONG
                || typeNode == XQueryTypeNode.NAME
                || typeNode == XQueryTypeNode.NAMESPACE
                || typeNode == XQueryTypeNode.NCNAME
                || typeNode == XQueryTypeNode.NEGATIVEINTEGER
                || typeNode == XQueryTypeNode.NMTOKEN
                || typeNode == XQueryTypeNode.NMTOKENS
                || typeNode == XQueryTypeNode.NODE
                || typeNode == XQueryTypeNode.NODE_STAR
                || typeNode == XQueryTypeNode.NONE
                || typeNode == XQueryTypeNode.NONNEGATIVEINTEGER
                || typeNode == XQueryTypeNode.NONPOSITIVEINTEGER
                || typeNode == XQueryTypeNode.NORMALIZEDSTRING
                || typeNode == XQueryTypeNode.NOTATION
                || typeNode == XQueryTypeNode.NUMERIC
                || typeNode == XQueryTypeNode.POSITIVEINTEGER
                || typeNode == XQueryTypeNode.QNAME
                || typeNode == XQueryTypeNode.SHORT
                || typeNode == XQueryTypeNode.STRING
                || typeNode == XQueryTypeNode.TEXT
                || typeNode == XQueryTypeNode.TIME
                || typeNode == XQueryTypeNode.TOKEN
                || typeNode == XQueryTypeNode.UNSIGNEDBYTE
                || typeNode == XQueryTypeNode.UNSIGNEDINT
                || typeNode == XQueryTypeNode.UNSIGNEDLONG
                || typeNode == XQueryTypeNode.UNSIGNEDSHORT
                || typeNode == XQueryTypeNode.UNTYPED
                || typeNode == XQueryTypeNode.UNTYPEDATOMIC
                || typeNode == XQueryTypeNode.UNTYPEDATTRIBUTE
                || typeNode == XQueryTypeNode.UNTYPEDDOCUMENT
                || typeNode == XQueryTypeNode.UNTYPEDELEMENT
                || typeNode == XQueryTypeNode.YEARMONTHDURATION));
    }
    

    /**
     * Returns null for non-built-in types. A null argument still throws from inside isBuiltin.
     * Once isBuiltin has passed, the prime type is known to be non-null, so the equals call below
     * cannot fail on a null receiver.
     */
    public static String getName(XQueryType xqType) {
        if (!isBuiltin(xqType)) {
            return null;
        }

        // The reduced type is needed again here, because the reassignment inside isBuiltin is
        // invisible to this method.
        xqType = xqType.primeType();
        // The empty sequence is given the shared placeholder name, so it displays the same way as
        // the node overload shows it. Every other built-in uses the library's toString.
        if (xqType.equals(XQueryType.EMPTY_SEQ)) {
            return TreeNodeUtils.EmptytypeString;
        }

        return xqType.toString();
    }


    /**
     * A null node makes isBuiltin return false, so this returns null rather than throwing. The
     * comparison uses equals on the node as passed, with no reduction step.
     */
    public static String getName(XQueryTypeNode typeNode) {
        if (!isBuiltin(typeNode)) {
            return null;
        }

        if (typeNode.equals(XQueryTypeNode.EMPTY_SEQ)) {
            return TreeNodeUtils.EmptytypeString;
        }

        return typeNode.toString();
    }
    

}
