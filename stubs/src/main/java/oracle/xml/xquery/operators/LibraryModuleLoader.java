/* Stand-in for the XQuery engine's module loader (oracle.xml.xquery.operators), written from this project's calls. */
package oracle.xml.xquery.operators;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.parser.XQueryCompiler;
import oracle.xml.xquery.compiler.parser.XQueryCompilerBase;
import oracle.xml.xquery.compiler.parser.XQueryParserBase;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryExceptionListener;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.resolvers.XQueryEntityLocator;
import oracle.xml.xquery.resolvers.XQueryEntityResolverRequestOptions;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.xdbc.Context;

/**
 * Loads library modules ("import module") through the context's entity resolver and compiles them,
 * once per system id; importModule puts a module's functions and variables into a scope.
 */
public class LibraryModuleLoader {
    private final Map<String, LibraryModule> m_modules = new LinkedHashMap<String, LibraryModule>();

    /** The modules loaded so far. */
    public Set<LibraryModule> listModules() {
        return new LinkedHashSet<LibraryModule>(m_modules.values());
    }

    /** Adds the module's functions and variables to the scope ctx, and lists the module in ctx's loader. */
    public static void importModule(Context ctx, LibraryModule module) {
        for (Operator op : module.getFunctions()) {
            ctx.getOperatorManager().addOperator(op);
        }
        for (Variable v : module.getVariables()) {
            ctx.addVariable(v);
        }
        ctx.getOperatorManager().getModuleLoader().m_modules.put(module.getLocator().getSystemId(), module);
    }

    /**
     * Loads the module of namespace ns from the first location that resolves (relative to ctx's
     * base URI) and compiles it with ctx's resolver; null when none resolves. Errors in the module
     * are reported as one error at the import.
     */
    public LibraryModule loadModule(Context ctx, String ns, List<String> locations, XQuerySourceLocation where)
        throws XQueryException {
        OXQEntityResolver resolver = ctx.getEntityResolver();
        for (String location : locations) {
            String systemId = new AnyURI(location).resolveAgainstBaseURI(ctx).serialize();
            LibraryModule done = m_modules.get(systemId);
            if (done != null) {
                return done;
            }
            XQueryEntityLocator locator = new XQueryEntityLocator(ns, systemId, null, where);
            OXQEntity entity;
            try {
                entity = resolver == null ? OXQEntity.open(systemId)
                    : resolver.resolveEntity(OXQEntityKind.MODULE, locator, XQueryEntityResolverRequestOptions.DEFAULT);
            } catch (Exception e) {
                throw new XQueryException(where, "XQST0059: cannot load module " + systemId + ": " + e.getMessage(), e);
            }
            if (entity == null) {
                continue;
            }
            XQueryCompilerBase.Result result = entity.getCompilerResult();
            if (result == null) {
                Context moduleCtx = new Context(rootOf(ctx));
                moduleCtx.setBaseURIEntity(new AnyURI(systemId));
                moduleCtx.setEntityResolver(resolver);
                final List<XQueryException> errors = new ArrayList<XQueryException>();
                moduleCtx.setExceptionListener(new XQueryExceptionListener() {
                    public void giveException(XQueryException e) {
                        errors.add(e);
                    }
                });
                try {
                    result = new XQueryCompiler(XQueryParserBase.create(entity, moduleCtx).parseQuery()).compileQuery();
                } catch (XQueryException e) {
                    errors.add(e);
                } catch (Exception e) {
                    throw new XQueryException(where, "XQST0059: cannot read module " + systemId + ": " + e.getMessage(), e);
                }
                if (!errors.isEmpty()) {
                    throw new XQueryException(where, "XQST0059: module " + systemId + " has errors: " + errors.get(0).getMessage());
                }
            }
            Context compiled = result.getCompilerContext();
            LibraryModule module = new LibraryModule(locator, compiled);
            m_modules.put(systemId, module);
            return module;
        }
        return null;
    }

    private static Context rootOf(Context ctx) {
        Context c = ctx;
        while (c.getParent() != null) {
            c = c.getParent();
        }
        return c;
    }
}
