/* Stand-in for the XQuery engine's function (oracle.xml.xquery.operators.Operator), written from this project's calls. */
package oracle.xml.xquery.operators;

import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;

/** A function known to the static context: a built-in function or a user-defined one. */
public abstract class Operator {
    public static final int KIND_BUILTIN = 0;
    public static final int KIND_USER_DEFINED = 1;
    public static final int KIND_EXTERNAL = 2;
    public static final int KIND_CONSTRUCTOR = 3;

    private final QNameToken m_name;
    private final int m_kind;
    private final Signature m_signature;

    /** A function of the given name, kind (KIND_*) and signature. */
    protected Operator(QNameToken name, int kind, Signature signature) {
        m_name = name;
        m_kind = kind;
        m_signature = signature;
    }

    public QNameToken getName() {
        return m_name;
    }

    public int getKind() {
        return m_kind;
    }

    public int getArity() {
        return m_signature.getInputTypes().size();
    }

    public Signature getSignature() {
        return m_signature;
    }

    public XQueryType getReturnType() {
        return m_signature.getOutputType();
    }

    /** Where the function is declared; null for built-in functions. */
    public XQuerySourceLocation getSourceLocation() {
        return null;
    }

    public boolean isBaseOperator() {
        return false;
    }

    /** True when a call with that many arguments can call this function. */
    public boolean accepts(int arity) {
        return arity == getArity();
    }

    public String toString() {
        return m_name + m_signature.toString();
    }
}
