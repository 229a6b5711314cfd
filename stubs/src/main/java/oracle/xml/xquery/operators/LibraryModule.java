/* Stand-in for the XQuery engine's library module (oracle.xml.xquery.operators), written from this project's calls. */
package oracle.xml.xquery.operators;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.resolvers.XQueryEntityLocator;
import oracle.xml.xquery.xdbc.Context;

/** A compiled library module: where it came from, and the functions and variables it declares. */
public class LibraryModule {
    private final XQueryEntityLocator m_locator;
    private final List<Operator> m_functions = new ArrayList<Operator>();
    private final List<Variable> m_variables = new ArrayList<Variable>();

    /**
     * The module of the given locator (namespace and system id), with the functions and variables
     * of its namespace declared in the module's context (ctx and its enclosing scopes).
     */
    public LibraryModule(XQueryEntityLocator locator, Context ctx) {
        m_locator = locator;
        String ns = locator.getNamespace();
        for (Context c = ctx; c != null; c = c.getParent()) {
            for (Operator op : c.getOperatorManager().getLocalOperators()) {
                if (!op.isBaseOperator() && (ns == null || ns.equals(op.getName().getURI())) && !m_functions.contains(op)) {
                    m_functions.add(op);
                }
            }
            for (Variable v : c.getLocalVariables()) {
                if ((ns == null || ns.equals(v.getName().getURI())) && !m_variables.contains(v)) {
                    m_variables.add(v);
                }
            }
        }
    }

    public XQueryEntityLocator getLocator() {
        return m_locator;
    }

    public String getNamespace() {
        return m_locator.getNamespace();
    }

    public List<Operator> getFunctions() {
        return m_functions;
    }

    public List<Variable> getVariables() {
        return m_variables;
    }
}
