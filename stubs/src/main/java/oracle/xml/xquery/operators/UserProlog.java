/* Stand-in for the XQuery engine's user prolog (oracle.xml.xquery.operators), written from this project's calls. */
package oracle.xml.xquery.operators;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.parser.XQueryCompilerBase;
import oracle.xml.xquery.xdbc.Context;

/** The functions declared by compiled modules, gathered for the module builder's steps. */
public class UserProlog {
    private final Context m_context;
    private final List<UserDefinedFunction> m_functions = new ArrayList<UserDefinedFunction>();

    /** A prolog of the scope ctx. */
    public UserProlog(Context ctx) {
        m_context = ctx;
    }

    /** Adds the user-defined functions in scope after the compiled module. */
    public void add(XQueryCompilerBase.Result result) {
        Context ctx = result.getCompilerContext() != null ? result.getCompilerContext() : m_context;
        for (Operator op : ctx.getOperatorManager().getAllOperators()) {
            if (op instanceof UserDefinedFunction && !m_functions.contains(op)) {
                m_functions.add((UserDefinedFunction) op);
            }
        }
    }

    public List<UserDefinedFunction> getFunctions() {
        return m_functions;
    }
}
