/* Stand-in for the XQuery engine's user-defined function (oracle.xml.xquery.operators), written from this project's calls. */
package oracle.xml.xquery.operators;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ParameterVariable;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;

/** A function declared in a prolog ("declare function"), with its parameters and body. */
public class UserDefinedFunction extends Operator {
    private final List<ParameterVariable> m_parameters;
    private final XQuerySourceLocation m_location;
    private Expression m_body;
    private boolean m_hasErrors;

    /**
     * A function of the given name, parameters and declared return type (null means item()*),
     * declared at location; external when it has no body.
     */
    public UserDefinedFunction(QNameToken name, List<ParameterVariable> parameters, XQueryType returnType,
                               boolean external, XQuerySourceLocation location) {
        super(name, external ? KIND_EXTERNAL : KIND_USER_DEFINED, signature(parameters, returnType));
        m_parameters = parameters;
        m_location = location;
    }

    private static Signature signature(List<ParameterVariable> parameters, XQueryType returnType) {
        List<QNameToken> names = new ArrayList<QNameToken>();
        List<XQueryType> types = new ArrayList<XQueryType>();
        for (ParameterVariable p : parameters) {
            names.add(p.getName());
            types.add(p.returnType(true));
        }
        return new Signature(names, types, returnType == null ? XQueryType.ITEM_STAR : returnType);
    }

    public List<ParameterVariable> getParameters() {
        return m_parameters;
    }

    public Expression getBody() {
        return m_body;
    }

    /** Sets the compiled body. */
    public void setBody(Expression body) {
        m_body = body;
    }

    public XQuerySourceLocation getSourceLocation() {
        return m_location;
    }

    /** True when errors were reported for the declaration or its body. */
    public boolean hasErrors() {
        return m_hasErrors;
    }

    public void setHasErrors(boolean hasErrors) {
        m_hasErrors = hasErrors;
    }
}
