/* Stand-in for the XQuery engine's function table (oracle.xml.xquery.operators), written from this project's calls. */
package oracle.xml.xquery.operators;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.QNameToken;

/**
 * The functions of a scope: those declared or imported in it, then those of the enclosing scope;
 * the root scope has the built-in functions.
 */
public class OperatorManager {
    private final OperatorManager m_parent;
    private final List<Operator> m_operators = new ArrayList<Operator>();
    private final LibraryModuleLoader m_loader;

    /** The table of a scope inside parent's (null at the root); loader null takes the parent's (a new one at the root). */
    public OperatorManager(OperatorManager parent, LibraryModuleLoader loader) {
        m_parent = parent;
        if (loader != null) {
            m_loader = loader;
        } else {
            m_loader = parent != null ? parent.getModuleLoader() : new LibraryModuleLoader();
        }
        if (parent == null) {
            m_operators.addAll(BaseOperator.getBuiltinOperators());
        }
    }

    /** Adds a function to this scope; it hides one of the same name and arity outside. */
    public void addOperator(Operator op) {
        m_operators.add(op);
    }

    /** The function of that name (namespace URI and local name) that takes arity arguments. */
    public Operator getOperator(QNameToken name, int arity) throws XQueryException {
        for (OperatorManager m = this; m != null; m = m.m_parent) {
            for (int i = m.m_operators.size() - 1; i >= 0; i--) {
                Operator op = m.m_operators.get(i);
                if (op.getName().equals(name) && op.accepts(arity)) {
                    return op;
                }
            }
        }
        throw new XQueryException(null, "XPST0017: unknown function " + name + "#" + arity);
    }

    /** The function of that name and arity, or null. */
    public Operator findOperator(QNameToken name, int arity) {
        try {
            return getOperator(name, arity);
        } catch (XQueryException e) {
            return null;
        }
    }

    /** All functions in scope, inner ones hiding outer ones of the same name and arity. */
    public Collection<Operator> getAllOperators() {
        Map<String, Operator> all = new LinkedHashMap<String, Operator>();
        List<OperatorManager> chain = new ArrayList<OperatorManager>();
        for (OperatorManager m = this; m != null; m = m.m_parent) {
            chain.add(0, m);
        }
        for (OperatorManager m : chain) {
            for (Operator op : m.m_operators) {
                all.put("{" + op.getName().getURI() + "}" + op.getName().getName() + "#" + op.getArity(), op);
            }
        }
        return all.values();
    }

    /** The functions added to this scope only. */
    public List<Operator> getLocalOperators() {
        return m_operators;
    }

    public LibraryModuleLoader getModuleLoader() {
        return m_loader;
    }
}
