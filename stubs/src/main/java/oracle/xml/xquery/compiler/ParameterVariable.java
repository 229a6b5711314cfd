/* Stand-in for the XQuery engine's function parameter (oracle.xml.xquery.compiler), written from this project's calls. */
package oracle.xml.xquery.compiler;

import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/** A parameter of a user-defined function, in the scope of the function body. */
public class ParameterVariable extends Variable {
    private final int m_position;

    /** The parameter at position (0-based) of the given name and declared type (null means item()*). */
    public ParameterVariable(QNameToken name, int position, XQueryType type, Context ctx, XQuerySourceLocation location) {
        super(name, KIND_PARAMETER, type, ctx, location);
        m_position = position;
    }

    public int getPosition() {
        return m_position;
    }
}
