/* Stand-in for the XQuery engine's compiled expression (oracle.xml.xquery.compiler), written from this project's calls. */
package oracle.xml.xquery.compiler;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/** A compiled expression: the static context in scope at it, its kind and its static type. */
public class Expression extends TreeNode {
    public static final int KIND_OTHER = 0;
    public static final int KIND_LITERAL = 1;
    public static final int KIND_VARIABLE_REF = 2;
    public static final int KIND_FUNCTION_CALL = 3;
    public static final int KIND_PATH = 4;
    public static final int KIND_FLWOR = 5;
    public static final int KIND_CONSTRUCTOR = 6;
    public static final int KIND_SEQUENCE = 7;
    public static final int KIND_IF = 8;
    public static final int KIND_QUANTIFIED = 9;
    public static final int KIND_TYPESWITCH = 10;
    public static final int KIND_INSTANCE_OF = 11;
    public static final int KIND_CAST = 12;
    public static final int KIND_CASTABLE = 13;
    public static final int KIND_TREAT = 14;
    public static final int KIND_MODULE = 15;

    private final Context m_context;
    private final int m_kind;
    private XQueryType m_type;
    private final List<Expression> m_children = new ArrayList<Expression>();

    /** An expression of the given kind (KIND_*), compiled in ctx, with static type (null means item()*). */
    public Expression(Context ctx, int kind, XQueryType type) {
        m_context = ctx;
        m_kind = kind;
        m_type = type;
    }

    /** The static context in scope at this expression. */
    public Context getContext() {
        return m_context;
    }

    public int getExpressionKind() {
        return m_kind;
    }

    /** The static type of the expression (item()* when none is known). */
    public XQueryType returnType(boolean withSchemaTypes) {
        return m_type == null ? XQueryType.ITEM_STAR : m_type;
    }

    /** Sets the static type of the expression. */
    public void setReturnType(XQueryType type) {
        m_type = type;
    }

    /** The sub-expressions, in source order. */
    public List<Expression> getChildren() {
        return m_children;
    }

    /** Adds a sub-expression. */
    public void addChild(Expression child) {
        if (child != null) {
            m_children.add(child);
        }
    }
}
