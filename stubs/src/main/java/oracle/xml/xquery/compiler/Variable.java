/* Stand-in for the XQuery engine's variable (oracle.xml.xquery.compiler), written from this project's calls. */
package oracle.xml.xquery.compiler;

import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/** A variable: a prolog variable, a FLWOR or quantifier variable, or a function parameter. */
public class Variable extends TreeNode {
    public static final int KIND_GLOBAL = 0;
    public static final int KIND_EXTERNAL = 1;
    public static final int KIND_FOR = 2;
    public static final int KIND_LET = 3;
    public static final int KIND_POSITIONAL = 4;
    public static final int KIND_QUANTIFIED = 5;
    public static final int KIND_PARAMETER = 6;

    private final QNameToken m_name;
    private XQueryType m_type;
    private final Context m_context;
    private final int m_kind;

    /** A variable of the given name, kind (KIND_*) and declared or inferred type (null means item()*), declared in ctx. */
    public Variable(QNameToken name, int kind, XQueryType type, Context ctx, XQuerySourceLocation location) {
        m_name = name;
        m_kind = kind;
        m_type = type;
        m_context = ctx;
        setSourceLocation(location);
    }

    public QNameToken getName() {
        return m_name;
    }

    public int getKind() {
        return m_kind;
    }

    public boolean isExternal() {
        return m_kind == KIND_EXTERNAL;
    }

    /** The type of the variable (item()* when none was declared). */
    public XQueryType returnType(boolean withSchemaTypes) {
        return m_type == null ? XQueryType.ITEM_STAR : m_type;
    }

    /** Sets the type of the variable. */
    public void setType(XQueryType type) {
        m_type = type;
    }

    /** The context the variable was declared in. */
    public Context getContext() {
        return m_context;
    }

    public String toString() {
        return "$" + m_name;
    }
}
