/* Stand-in for the XQuery engine's static context (oracle.xml.xquery.xdbc.Context), written from this project's calls. */
package oracle.xml.xquery.xdbc;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.compiler.BoundarySpacePolicy;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.exceptions.XQueryExceptionListener;
import oracle.xml.xquery.exceptions.XQueryWarningListener;
import oracle.xml.xquery.operators.LibraryModuleLoader;
import oracle.xml.xquery.operators.OperatorManager;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.tokens.ExtendedTokenFactory;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.SchemaManager;
import oracle.xml.xquery.types.XQueryTypeManager;

/**
 * A scope of the static context. Each scope holds its own namespaces, variables, functions and
 * settings and looks up what it lacks in its parent; a root scope knows the predeclared
 * namespaces and the built-in functions.
 */
public class Context {
    public static final String FN_NS = "http://www.w3.org/2005/xpath-functions";
    public static final String XS_NS = "http://www.w3.org/2001/XMLSchema";
    public static final String LOCAL_NS = "http://www.w3.org/2005/xquery-local-functions";

    private final Context m_parent;
    private final Map<String, String> m_namespaces = new LinkedHashMap<String, String>();
    private final Map<QNameToken, Variable> m_variables = new LinkedHashMap<QNameToken, Variable>();
    private final OperatorManager m_operatorManager;
    private final XQueryTypeManager m_typeManager;
    private final SchemaManager m_schemaManager;
    private XQueryExceptionListener m_exceptionListener;
    private XQueryWarningListener m_warningListener;
    private OXQEntityResolver m_entityResolver;
    private AnyURI m_baseURI;
    private String m_defaultElementNamespace;
    private String m_defaultFunctionNamespace;
    private BoundarySpacePolicy m_boundarySpacePolicy;

    /** A root scope: predeclared namespaces (xml, xs, xsi, fn, local) and the built-in functions. */
    public Context() {
        this(null, null);
    }

    /** A scope nested in the given one (a root scope when parent is null). */
    public Context(Context parent) {
        this(parent, null);
    }

    /**
     * A scope nested in the given one (a root when null) whose functions load library modules
     * through the loader (null: the parent's, or a new one at a root).
     */
    public Context(Context parent, LibraryModuleLoader loader) {
        m_parent = parent;
        m_operatorManager = new OperatorManager(parent == null ? null : parent.getOperatorManager(), loader);
        m_typeManager = new XQueryTypeManager(parent == null ? null : parent.getTypeManager());
        m_schemaManager = new SchemaManager(this);
        if (parent == null) {
            m_namespaces.put("xml", "http://www.w3.org/XML/1998/namespace");
            m_namespaces.put("xs", XS_NS);
            m_namespaces.put("xsi", "http://www.w3.org/2001/XMLSchema-instance");
            m_namespaces.put("fn", FN_NS);
            m_namespaces.put("local", LOCAL_NS);
            m_defaultElementNamespace = "";
            m_defaultFunctionNamespace = FN_NS;
            m_boundarySpacePolicy = BoundarySpacePolicy.STRIP;
        }
    }

    public Context getParent() {
        return m_parent;
    }

    // ---- namespaces ----

    /** Binds a prefix in this scope ("" sets the default element namespace). */
    public void addNamespace(String prefix, String uri) {
        if (prefix == null || prefix.length() == 0) {
            m_defaultElementNamespace = uri;
        } else {
            m_namespaces.put(prefix, uri);
        }
    }

    /** The URI bound to the prefix here or in an outer scope; "" or null asks for the default element namespace. */
    public String getNamespace(String prefix) {
        if (prefix == null || prefix.length() == 0) {
            return getDefaultElementNamespace();
        }
        for (Context c = this; c != null; c = c.m_parent) {
            if (c.m_namespaces.containsKey(prefix)) {
                return c.m_namespaces.get(prefix);
            }
        }
        return null;
    }

    /** A prefix bound to the URI, innermost scope first; null when none is. */
    public String getPrefix(String uri) {
        for (Map.Entry<String, String> e : getAllNamespaces().entrySet()) {
            if (e.getValue() != null && e.getValue().equals(uri)) {
                return e.getKey();
            }
        }
        return null;
    }

    /** All prefix bindings in scope, inner bindings hiding outer ones. */
    public Map<String, String> getAllNamespaces() {
        Map<String, String> all = m_parent == null ? new LinkedHashMap<String, String>() : m_parent.getAllNamespaces();
        all.putAll(m_namespaces);
        return all;
    }

    public String getDefaultElementNamespace() {
        for (Context c = this; c != null; c = c.m_parent) {
            if (c.m_defaultElementNamespace != null) {
                return c.m_defaultElementNamespace;
            }
        }
        return "";
    }

    public void setDefaultElementNamespace(String uri) {
        m_defaultElementNamespace = uri;
    }

    public String getDefaultFunctionNamespace() {
        for (Context c = this; c != null; c = c.m_parent) {
            if (c.m_defaultFunctionNamespace != null) {
                return c.m_defaultFunctionNamespace;
            }
        }
        return FN_NS;
    }

    public void setDefaultFunctionNamespace(String uri) {
        m_defaultFunctionNamespace = uri;
    }

    // ---- variables ----

    /** Declares a variable in this scope, hiding one of the same name in outer scopes. */
    public void addVariable(Variable var) {
        m_variables.put(var.getName(), var);
    }

    /** The variable of that name (namespace URI and local name) in scope, or null. */
    public Variable getVariable(QNameToken name) {
        for (Context c = this; c != null; c = c.m_parent) {
            Variable v = c.m_variables.get(name);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** All variables in scope by name, inner ones hiding outer ones. */
    public Map<QNameToken, Variable> getAllVariables() {
        Map<QNameToken, Variable> all = m_parent == null ? new LinkedHashMap<QNameToken, Variable>() : m_parent.getAllVariables();
        all.putAll(m_variables);
        return all;
    }

    /** The variables declared in this scope only. */
    public Collection<Variable> getLocalVariables() {
        return m_variables.values();
    }

    // ---- settings ----

    public AnyURI getBaseURI() {
        for (Context c = this; c != null; c = c.m_parent) {
            if (c.m_baseURI != null) {
                return c.m_baseURI;
            }
        }
        return null;
    }

    public void setBaseURIEntity(AnyURI baseURI) {
        m_baseURI = baseURI;
    }

    public BoundarySpacePolicy getBoundarySpacePolicy() {
        for (Context c = this; c != null; c = c.m_parent) {
            if (c.m_boundarySpacePolicy != null) {
                return c.m_boundarySpacePolicy;
            }
        }
        return BoundarySpacePolicy.STRIP;
    }

    public void setBoundarySpacePolicy(BoundarySpacePolicy policy) {
        m_boundarySpacePolicy = policy;
    }

    /** Federation (cross-source) queries are not supported: always 0. */
    public int getFederationMode() {
        return 0;
    }

    public XQueryExceptionListener getExceptionListener() {
        for (Context c = this; c != null; c = c.m_parent) {
            if (c.m_exceptionListener != null) {
                return c.m_exceptionListener;
            }
        }
        return null;
    }

    public void setExceptionListener(XQueryExceptionListener listener) {
        m_exceptionListener = listener;
    }

    public XQueryWarningListener getWarningListener() {
        for (Context c = this; c != null; c = c.m_parent) {
            if (c.m_warningListener != null) {
                return c.m_warningListener;
            }
        }
        return null;
    }

    public void setWarningListener(XQueryWarningListener listener) {
        m_warningListener = listener;
    }

    public OXQEntityResolver getEntityResolver() {
        for (Context c = this; c != null; c = c.m_parent) {
            if (c.m_entityResolver != null) {
                return c.m_entityResolver;
            }
        }
        return null;
    }

    public void setEntityResolver(OXQEntityResolver resolver) {
        m_entityResolver = resolver;
    }

    // ---- managers ----

    public OperatorManager getOperatorManager() {
        return m_operatorManager;
    }

    public ExtendedTokenFactory getTokenFactory() {
        return ExtendedTokenFactory.INSTANCE;
    }

    public XQueryTypeManager getTypeManager() {
        return m_typeManager;
    }

    public SchemaManager getSchemaManager() {
        return m_schemaManager;
    }
}
