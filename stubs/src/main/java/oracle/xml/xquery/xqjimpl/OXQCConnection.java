/* Stand-in for the XQuery engine's XQJ connection (oracle.xml.xquery.xqjimpl), written from this project's calls. */
package oracle.xml.xquery.xqjimpl;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xquery.XQConstants;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQExpression;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQMetaData;
import javax.xml.xquery.XQPreparedExpression;
import javax.xml.xquery.XQSequence;
import javax.xml.xquery.XQSequenceType;
import javax.xml.xquery.XQStaticContext;

import net.sf.saxon.s9api.DocumentBuilder;
import net.sf.saxon.s9api.ItemTypeFactory;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XQueryCompiler;
import net.sf.saxon.s9api.XQueryExecutable;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmItem;

import oracle.xml.xquery.OXQConnection;
import oracle.xml.xquery.OXQEntityResolverFactory;
import oracle.xml.xquery.compiler.BoundarySpacePolicy;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.xdbc.Context;

/**
 * An XQJ connection. It gives the editor its compile Context (createExpressionContextXDBC) and
 * runs prepared queries with Saxon-HE (s9api). Saxon-HE does not import schemas, so a query's
 * "import schema" declarations are run as plain namespace declarations (untyped data), and its
 * schema-element and typed element/attribute tests as plain element/attribute tests.
 */
public class OXQCConnection implements OXQConnection {
    private static final Pattern IMPORT_SCHEMA = Pattern.compile(
        "import\\s+schema\\s+(?:namespace\\s+([\\w.\\-]+)\\s*=\\s*|(default\\s+element\\s+namespace)\\s+)?"
        + "(\"[^\"]*\"|'[^']*')(?:\\s+at\\s+(?:\"[^\"]*\"|'[^']*')(?:\\s*,\\s*(?:\"[^\"]*\"|'[^']*'))*)?\\s*;");

    private static final Pattern SCHEMA_TYPED = Pattern.compile(
        "\\bschema-(element|attribute)\\s*\\(|\\b(element|attribute)\\s*\\(\\s*([^,()\\s]+)\\s*,\\s*[^()]*\\)");

    private final Processor m_processor = new Processor(false);
    private XQStaticContext m_staticContext = new OXQCStaticContext();
    private boolean m_closed;

    /** The compile Context for an editor: a scope (inside parent, or a new root) set from the static context. */
    public Context createExpressionContextXDBC(Context parent, OXQCStaticContext sctx) throws XQException {
        Context ctx = new Context(parent);
        XQStaticContext s = sctx != null ? sctx : m_staticContext;
        for (String prefix : s.getNamespacePrefixes()) {
            if (!"xml".equals(prefix)) {
                ctx.addNamespace(prefix, s.getNamespaceURI(prefix));
            }
        }
        ctx.setDefaultElementNamespace(s.getDefaultElementTypeNamespace());
        ctx.setDefaultFunctionNamespace(s.getDefaultFunctionNamespace());
        if (s.getBaseURI() != null && s.getBaseURI().length() > 0) {
            ctx.setBaseURIEntity(new AnyURI(s.getBaseURI()));
        }
        ctx.setBoundarySpacePolicy(s.getBoundarySpacePolicy() == XQConstants.BOUNDARY_SPACE_PRESERVE
                                   ? BoundarySpacePolicy.PRESERVE : BoundarySpacePolicy.STRIP);
        return ctx;
    }

    public OXQEntityResolverFactory createEntityResolverFactory(Class<? extends OXQEntityResolverFactory> type) throws XQException {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new XQException("cannot create " + type.getName() + ": " + e);
        }
    }

    Processor getProcessor() {
        return m_processor;
    }

    // ---- preparing queries ----

    public XQPreparedExpression prepareExpression(String query) throws XQException {
        return prepareExpression(query, m_staticContext);
    }

    public XQPreparedExpression prepareExpression(String query, XQStaticContext sctx) throws XQException {
        checkOpen();
        if (query == null || sctx == null) {
            throw new XQException("null query or static context");
        }
        XQueryCompiler compiler = m_processor.newXQueryCompiler();
        try {
            if (sctx.getBaseURI() != null && sctx.getBaseURI().length() > 0) {
                compiler.setBaseURI(new URI(sctx.getBaseURI().replace(" ", "%20")));
            }
            for (String prefix : sctx.getNamespacePrefixes()) {
                if (!"xml".equals(prefix)) {
                    compiler.declareNamespace(prefix, sctx.getNamespaceURI(prefix));
                }
            }
            compiler.declareDefaultCollation(sctx.getDefaultCollation());
            XQueryExecutable exec = compiler.compile(withoutSchemaImports(query));
            return new OXQCPreparedExpression(this, exec, new OXQCStaticContext(sctx));
        } catch (SaxonApiException e) {
            throw error(e);
        } catch (java.net.URISyntaxException e) {
            throw new XQException("invalid base URI: " + sctx.getBaseURI());
        }
    }

    public XQPreparedExpression prepareExpression(Reader query) throws XQException {
        return prepareExpression(read(query), m_staticContext);
    }

    public XQPreparedExpression prepareExpression(Reader query, XQStaticContext sctx) throws XQException {
        return prepareExpression(read(query), sctx);
    }

    public XQPreparedExpression prepareExpression(InputStream query) throws XQException {
        return prepareExpression(new InputStreamReader(query, StandardCharsets.UTF_8), m_staticContext);
    }

    public XQPreparedExpression prepareExpression(InputStream query, XQStaticContext sctx) throws XQException {
        return prepareExpression(new InputStreamReader(query, StandardCharsets.UTF_8), sctx);
    }

    /** The query as Saxon-HE runs it (see the class comment); its lines stay where they were. */
    public static String withoutSchemaImports(String query) {
        Matcher m = IMPORT_SCHEMA.matcher(query);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String decl = m.group(1) != null ? "declare namespace " + m.group(1) + " = " + m.group(3) + ";"
                : m.group(2) != null ? "declare default element namespace " + m.group(3) + ";" : "";
            m.appendReplacement(sb, Matcher.quoteReplacement(decl + m.group().replaceAll("[^\n]", "")));
        }
        m.appendTail(sb);
        // the data is untyped, so schema-element(N) is run as element(N) and element(N, T) as element(N)
        m = SCHEMA_TYPED.matcher(sb.toString());
        sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, (m.group(1) != null ? m.group(1) + "(" : m.group(2) + "(" + m.group(3) + ")")
                                + m.group().replaceAll("[^\n]", ""));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static XQException error(Exception e) {
        XQException x = new XQException(e.getMessage());
        x.initCause(e);
        return x;
    }

    static String read(Reader r) throws XQException {
        try {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[8192];
            for (int n; (n = r.read(buf)) > 0;) {
                sb.append(buf, 0, n);
            }
            return sb.toString();
        } catch (java.io.IOException e) {
            throw error(e);
        }
    }

    // ---- connection ----

    public void close() {
        // Only marks this connection closed, unlike XQJ, where closing a connection also closes
        // the expressions obtained from it; this stub does nothing to the prepared expressions or
        // items it made.
        m_closed = true;
    }

    public boolean isClosed() {
        return m_closed;
    }

    void checkOpen() throws XQException {
        if (m_closed) {
            throw new XQException("connection is closed");
        }
    }

    public XQStaticContext getStaticContext() throws XQException {
        checkOpen();
        return new OXQCStaticContext(m_staticContext);
    }

    public void setStaticContext(XQStaticContext sctx) throws XQException {
        checkOpen();
        if (sctx == null) {
            throw new XQException("null static context");
        }
        m_staticContext = new OXQCStaticContext(sctx);
    }

    public boolean getAutoCommit() {
        return true;
    }

    /**
     * The argument is ignored and getAutoCommit stays true, unlike XQJ, where this call switches
     * the connection's auto-commit mode.
     */
    public void setAutoCommit(boolean autoCommit) {
    }

    /**
     * Commit and rollback do nothing and succeed, unlike XQJ, which throws XQException from them
     * when the connection is closed or in auto-commit mode (always the case here).
     */
    public void commit() {
    }

    public void rollback() {
    }

    public XQExpression createExpression() throws XQException {
        // Always throws in this stub, unlike XQJ, where createExpression returns an XQExpression
        // that runs queries without preparing them; only prepareExpression works here.
        throw new XQException("not supported");
    }

    public XQExpression createExpression(XQStaticContext sctx) throws XQException {
        throw new XQException("not supported");
    }

    public XQMetaData getMetaData() throws XQException {
        // Always throws in this stub, unlike XQJ, which returns the connection's XQMetaData.
        throw new XQException("not supported");
    }

    // ---- items and types ----

    XdmItem atomic(String lexical, XQItemType type) throws XQException {
        try {
            if (type == null || type.getBaseType() == XQItemType.XQBASETYPE_STRING) {
                return new XdmAtomicValue(lexical);
            }
            return new XdmAtomicValue(lexical, new ItemTypeFactory(m_processor).getAtomicType(
                new net.sf.saxon.s9api.QName(type.getTypeName())));
        } catch (SaxonApiException e) {
            throw error(e);
        }
    }

    XdmItem document(Source source) throws XQException {
        try {
            DocumentBuilder builder = m_processor.newDocumentBuilder();
            return builder.build(source);
        } catch (SaxonApiException e) {
            throw error(e);
        }
    }

    XdmItem object(Object value, XQItemType type) throws XQException {
        if (value instanceof XQItem) {
            return ((OXQCItem) value).getXdmItem();
        }
        if (value instanceof org.w3c.dom.Node) {
            return m_processor.newDocumentBuilder().wrap(value);
        }
        if (type != null && type.getItemKind() == XQItemType.XQITEMKIND_ATOMIC) {
            return atomic(String.valueOf(value), type);
        }
        return XdmAtomicValue.makeAtomicValue(value);
    }

    public XQItem createItemFromAtomicValue(String value, XQItemType type) throws XQException {
        return new OXQCItem(this, atomic(value, type));
    }

    public XQItem createItemFromString(String value, XQItemType type) throws XQException {
        return new OXQCItem(this, atomic(value, type));
    }

    public XQItem createItemFromDocument(String value, String baseURI, XQItemType type) throws XQException {
        return new OXQCItem(this, document(new StreamSource(new StringReader(value), baseURI)));
    }

    public XQItem createItemFromDocument(Reader value, String baseURI, XQItemType type) throws XQException {
        return new OXQCItem(this, document(new StreamSource(value, baseURI)));
    }

    public XQItem createItemFromDocument(InputStream value, String baseURI, XQItemType type) throws XQException {
        return new OXQCItem(this, document(new StreamSource(value, baseURI)));
    }

    public XQItem createItemFromDocument(Source value, XQItemType type) throws XQException {
        return new OXQCItem(this, document(value));
    }

    public XQItem createItemFromDocument(XMLStreamReader value, XQItemType type) throws XQException {
        return new OXQCItem(this, document(new javax.xml.transform.stax.StAXSource(value)));
    }

    public XQItem createItemFromObject(Object value, XQItemType type) throws XQException {
        return new OXQCItem(this, object(value, type));
    }

    public XQItem createItemFromBoolean(boolean value, XQItemType type) throws XQException {
        return new OXQCItem(this, object(value, type));
    }

    public XQItem createItemFromByte(byte value, XQItemType type) throws XQException {
        return new OXQCItem(this, object(value, type));
    }

    public XQItem createItemFromDouble(double value, XQItemType type) throws XQException {
        return new OXQCItem(this, object(value, type));
    }

    public XQItem createItemFromFloat(float value, XQItemType type) throws XQException {
        return new OXQCItem(this, object(value, type));
    }

    public XQItem createItemFromInt(int value, XQItemType type) throws XQException {
        return new OXQCItem(this, object(value, type));
    }

    public XQItem createItemFromLong(long value, XQItemType type) throws XQException {
        return new OXQCItem(this, object(value, type));
    }

    public XQItem createItemFromShort(short value, XQItemType type) throws XQException {
        return new OXQCItem(this, object(value, type));
    }

    public XQItem createItemFromNode(org.w3c.dom.Node value, XQItemType type) throws XQException {
        return new OXQCItem(this, object(value, type));
    }

    public XQItem createItem(XQItem item) throws XQException {
        return new OXQCItem(this, ((OXQCItem) item).getXdmItem());
    }

    public XQSequence createSequence(Iterator items) throws XQException {
        List<XdmItem> list = new ArrayList<XdmItem>();
        while (items.hasNext()) {
            list.add(object(items.next(), null));
        }
        return new OXQCSequence(this, list);
    }

    public XQSequence createSequence(XQSequence seq) throws XQException {
        List<XdmItem> list = new ArrayList<XdmItem>();
        while (seq.next()) {
            list.add(((OXQCItem) seq.getItem()).getXdmItem());
        }
        return new OXQCSequence(this, list);
    }

    public XQItemType createAtomicType(int baseType) throws XQException {
        return new OXQCItemType(XQItemType.XQITEMKIND_ATOMIC, baseType, null, null, XQSequenceType.OCC_EXACTLY_ONE);
    }

    public XQItemType createAtomicType(int baseType, QName typeName, URI schemaURI) throws XQException {
        return new OXQCItemType(XQItemType.XQITEMKIND_ATOMIC, baseType, typeName, null, XQSequenceType.OCC_EXACTLY_ONE);
    }

    public XQItemType createAttributeType(QName name, int baseType) throws XQException {
        return new OXQCItemType(XQItemType.XQITEMKIND_ATTRIBUTE, baseType, null, name, XQSequenceType.OCC_EXACTLY_ONE);
    }

    public XQItemType createAttributeType(QName name, int baseType, QName typeName, URI schemaURI) throws XQException {
        return new OXQCItemType(XQItemType.XQITEMKIND_ATTRIBUTE, baseType, typeName, name, XQSequenceType.OCC_EXACTLY_ONE);
    }

    public XQItemType createSchemaAttributeType(QName name, int baseType, URI schemaURI) throws XQException {
        return new OXQCItemType(XQItemType.XQITEMKIND_SCHEMA_ATTRIBUTE, baseType, null, name, XQSequenceType.OCC_EXACTLY_ONE);
    }

    public XQItemType createCommentType() throws XQException {
        return new OXQCItemType(XQItemType.XQITEMKIND_COMMENT, 0, null, null, XQSequenceType.OCC_EXACTLY_ONE);
    }

    public XQItemType createDocumentElementType(XQItemType elementType) throws XQException {
        return new OXQCItemType(XQItemType.XQITEMKIND_DOCUMENT_ELEMENT, elementType.getBaseType(), null,
                                elementType.getNodeName(), XQSequenceType.OCC_EXACTLY_ONE);
    }

    public XQItemType createDocumentSchemaElementType(XQItemType elementType) throws XQException {
        return new OXQCItemType(XQItemType.XQITEMKIND_DOCUMENT_SCHEMA_ELEMENT, elementType.getBaseType(), null,
                                elementType.getNodeName(), XQSequenceType.OCC_EXACTLY_ONE);
    }

    public XQItemType createDocumentType() throws XQException {
        return new OXQCItemType(XQItemType.XQITEMKIND_DOCUMENT, 0, null, null, XQSequenceType.OCC_EXACTLY_ONE);
    }

    public XQItemType createElementType(QName name, int baseType) throws XQException {
        return new OXQCItemType(XQItemType.XQITEMKIND_ELEMENT, baseType, null, name, XQSequenceType.OCC_EXACTLY_ONE);
    }

    public XQItemType createElementType(QName name, int baseType, QName typeName, URI schemaURI, boolean nillable) throws XQException {
        // The nillable argument is ignored, so the item type made here does not record whether the
        // element is nillable, unlike XQJ, whose element types keep that flag.
        return new OXQCItemType(XQItemType.XQITEMKIND_ELEMENT, baseType, typeName, name, XQSequenceType.OCC_EXACTLY_ONE);
    }

    public XQItemType createSchemaElementType(QName name, int baseType, URI schemaURI) throws XQException {
        return new OXQCItemType(XQItemType.XQITEMKIND_SCHEMA_ELEMENT, baseType, null, name, XQSequenceType.OCC_EXACTLY_ONE);
    }

    public XQItemType createItemType() throws XQException {
        return new OXQCItemType(XQItemType.XQITEMKIND_ITEM, 0, null, null, XQSequenceType.OCC_EXACTLY_ONE);
    }

    public XQItemType createNodeType() throws XQException {
        return new OXQCItemType(XQItemType.XQITEMKIND_NODE, 0, null, null, XQSequenceType.OCC_EXACTLY_ONE);
    }

    public XQItemType createProcessingInstructionType(String target) throws XQException {
        OXQCItemType t = new OXQCItemType(XQItemType.XQITEMKIND_PI, 0, null, null, XQSequenceType.OCC_EXACTLY_ONE);
        t.setPIName(target);
        return t;
    }

    public XQItemType createTextType() throws XQException {
        return new OXQCItemType(XQItemType.XQITEMKIND_TEXT, 0, null, null, XQSequenceType.OCC_EXACTLY_ONE);
    }

    public XQSequenceType createSequenceType(XQItemType itemType, int occurrence) throws XQException {
        // Keeps only the item kind, plus the base type when it is atomic, and drops the node name,
        // type name and PI target. In XQJ, the sequence type carries the whole item type it was
        // given.
        return new OXQCItemType(itemType.getItemKind(), itemType.getItemKind() == XQItemType.XQITEMKIND_ATOMIC
                                ? itemType.getBaseType() : 0, null, null, occurrence);
    }
}
