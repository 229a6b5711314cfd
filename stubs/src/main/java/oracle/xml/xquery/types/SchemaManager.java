/* Stand-in for the XQuery engine's schema manager (reached by Context.getSchemaManager()), written from this project's calls. */
package oracle.xml.xquery.types;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.resolvers.XQueryEntityLocator;
import oracle.xml.xquery.resolvers.XQueryEntityResolverRequestOptions;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.xdbc.Context;

import org.apache.xmlbeans.SchemaGlobalAttribute;
import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Imports schemas into a scope: each location is resolved against the base URI and read through
 * the context's entity resolver (or opened as a URL), compiled with xmlbeans, and its global
 * types, elements and attributes become type trees in the scope's type manager.
 */
public class SchemaManager {
    /** Compiled schemas by location and content, shared by all contexts. */
    private static final Map<String, SchemaTypeSystem> c_compiled = new HashMap<String, SchemaTypeSystem>();

    private final Context m_context;

    /** The schema manager of the given scope. */
    public SchemaManager(Context ctx) {
        m_context = ctx;
    }

    /** Imports the schema(s) of namespace ns from the given locations (a null location is skipped). */
    public void addSchema(String ns, List<String> locations) throws XQueryException {
        List<XmlObject> docs = new ArrayList<XmlObject>();
        StringBuilder key = new StringBuilder();
        for (String location : locations) {
            if (location == null) {
                continue;
            }
            String systemId = new AnyURI(location).resolveAgainstBaseURI(m_context).serialize();
            byte[] content = read(ns, systemId);
            key.append(systemId).append('#').append(java.util.Arrays.hashCode(content)).append(';');
            XmlOptions options = new XmlOptions();
            options.setLoadLineNumbers();
            options.setDocumentSourceName(systemId);
            try {
                docs.add(XmlObject.Factory.parse(new ByteArrayInputStream(content), options));
            } catch (Exception e) {
                throw new XQueryException(null, "Cannot read schema " + systemId + ": " + e.getMessage(), e);
            }
        }
        if (docs.isEmpty()) {
            return;
        }
        SchemaTypeSystem sts;
        synchronized (c_compiled) {
            sts = c_compiled.get(key.toString());
            if (sts == null) {
                XmlOptions options = new XmlOptions();
                options.setCompileDownloadUrls();
                // The Unique Particle Attribution check is switched off, so a schema whose content
                // models break that XML Schema rule compiles here, where a conforming schema
                // processor rejects it.
                options.setCompileNoUpaRule();
                List<XmlError> errors = new ArrayList<XmlError>();
                options.setErrorListener(errors);
                try {
                    sts = XmlBeans.compileXsd(docs.toArray(new XmlObject[docs.size()]), XmlBeans.getBuiltinTypeSystem(), options);
                } catch (Exception e) {
                    throw new XQueryException(null, "Invalid schema for namespace " + ns + ": " + (errors.isEmpty() ? e.getMessage() : errors.get(0)), e);
                }
                c_compiled.put(key.toString(), sts);
            }
        }
        register(sts);
    }

    private void register(SchemaTypeSystem sts) {
        XQueryTypeManager types = m_context.getTypeManager();
        SchemaTypeBuilder builder = new SchemaTypeBuilder(m_context);
        for (SchemaType t : sts.globalTypes()) {
            types.addType(token(t.getName()), builder.type(t));
        }
        for (SchemaGlobalElement e : sts.globalElements()) {
            types.addElement(token(e.getName()), builder.globalElement(e));
        }
        for (SchemaGlobalAttribute a : sts.globalAttributes()) {
            types.addAttribute(token(a.getName()), builder.globalAttribute(a));
        }
    }

    private QNameToken token(QName name) {
        String prefix = m_context.getPrefix(name.getNamespaceURI());
        return new QNameToken(name.getLocalPart(), name.getNamespaceURI(), prefix);
    }

    private byte[] read(String ns, String systemId) throws XQueryException {
        try {
            OXQEntityResolver resolver = m_context.getEntityResolver();
            OXQEntity entity = resolver == null ? null : resolver.resolveEntity(OXQEntityKind.SCHEMA,
                new XQueryEntityLocator(ns, systemId, null, null), XQueryEntityResolverRequestOptions.DEFAULT);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (entity != null && entity.getInputStream() != null) {
                copy(entity.getInputStream(), out);
            } else if (entity != null && entity.getReader() != null) {
                Reader r = entity.getReader();
                StringBuilder sb = new StringBuilder();
                char[] buf = new char[8192];
                for (int n; (n = r.read(buf)) > 0;) {
                    sb.append(buf, 0, n);
                }
                r.close();
                out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                copy(new URL(systemId).openStream(), out);
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw new XQueryException(null, "Cannot find schema " + systemId, e);
        }
    }

    private static void copy(InputStream in, ByteArrayOutputStream out) throws java.io.IOException {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
