/* Stand-in for the XQuery engine's XQJ prepared expression (oracle.xml.xquery.xqjimpl), written from this project's calls. */
package oracle.xml.xquery.xqjimpl;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xquery.XQConstants;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQPreparedExpression;
import javax.xml.xquery.XQResultSequence;
import javax.xml.xquery.XQSequence;
import javax.xml.xquery.XQSequenceType;
import javax.xml.xquery.XQStaticContext;

import net.sf.saxon.expr.instruct.GlobalParam;
import net.sf.saxon.expr.instruct.GlobalVariable;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XQueryEvaluator;
import net.sf.saxon.s9api.XQueryExecutable;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmValue;

/** A compiled query with its external variable values; executeQuery runs it with Saxon-HE. */
public class OXQCPreparedExpression implements XQPreparedExpression {
    private final OXQCConnection m_connection;
    private final XQueryExecutable m_executable;
    private final XQStaticContext m_staticContext;
    private final Map<QName, XdmValue> m_bindings = new LinkedHashMap<QName, XdmValue>();
    private TimeZone m_timeZone = TimeZone.getDefault();
    private volatile boolean m_cancelled;
    private boolean m_closed;

    OXQCPreparedExpression(OXQCConnection connection, XQueryExecutable executable, XQStaticContext sctx) {
        m_connection = connection;
        m_executable = executable;
        m_staticContext = sctx;
    }

    public XQResultSequence executeQuery() throws XQException {
        if (m_closed) {
            throw new XQException("expression is closed");
        }
        m_cancelled = false;
        XQueryEvaluator evaluator = m_executable.load();
        try {
            for (Map.Entry<QName, XdmValue> e : m_bindings.entrySet()) {
                if (XQConstants.CONTEXT_ITEM.equals(e.getKey())) {
                    evaluator.setContextItem((XdmItem) e.getValue());
                } else {
                    evaluator.setExternalVariable(new net.sf.saxon.s9api.QName(e.getKey()), e.getValue());
                }
            }
            List<XdmItem> items = new ArrayList<XdmItem>();
            for (XdmItem item : evaluator.evaluate()) {
                if (m_cancelled) {
                    throw new XQException("query cancelled");
                }
                items.add(item);
            }
            return new OXQCSequence(m_connection, items);
        } catch (SaxonApiException e) {
            throw OXQCConnection.error(e);
        }
    }

    /** Stops handing out the result of a running executeQuery. */
    public void cancel() {
        m_cancelled = true;
    }

    public void close() {
        m_closed = true;
    }

    public boolean isClosed() {
        return m_closed;
    }

    public QName[] getAllExternalVariables() {
        List<QName> names = new ArrayList<QName>();
        for (GlobalVariable v : m_executable.getUnderlyingCompiledQuery().getMainModule().getAllGlobalVariables()) {
            if (v instanceof GlobalParam) {
                names.add(v.getVariableQName().toJaxpQName());
            }
        }
        return names.toArray(new QName[names.size()]);
    }

    public QName[] getAllUnboundExternalVariables() {
        List<QName> names = new ArrayList<QName>();
        for (QName n : getAllExternalVariables()) {
            if (!m_bindings.containsKey(n)) {
                names.add(n);
            }
        }
        return names.toArray(new QName[names.size()]);
    }

    public XQSequenceType getStaticResultType() {
        return new OXQCItemType(XQItemType.XQITEMKIND_ITEM, 0, null, null, XQSequenceType.OCC_ZERO_OR_MORE);
    }

    /**
     * The name is ignored and every call gets item()*, unlike XQJ, where an undeclared variable
     * throws and a declared one reports its declared type.
     */
    public XQSequenceType getStaticVariableType(QName name) {
        return new OXQCItemType(XQItemType.XQITEMKIND_ITEM, 0, null, null, XQSequenceType.OCC_ZERO_OR_MORE);
    }

    public XQStaticContext getStaticContext() {
        return m_staticContext;
    }

    public TimeZone getImplicitTimeZone() {
        return m_timeZone;
    }

    /**
     * The timezone is only stored and returned by the getter; executeQuery never passes it to
     * Saxon, unlike XQJ, where it sets the implicit timezone used in evaluation.
     */
    public void setImplicitTimeZone(TimeZone timeZone) {
        m_timeZone = timeZone;
    }

    /**
     * Any non-null name is accepted, unlike XQJ, where binding a name that the query does not
     * declare as external throws.
     */
    private void bind(QName name, XdmValue value) throws XQException {
        if (name == null) {
            throw new XQException("null variable name");
        }
        m_bindings.put(name, value);
    }

    public void bindAtomicValue(QName name, String value, XQItemType type) throws XQException {
        bind(name, m_connection.atomic(value, type));
    }

    public void bindString(QName name, String value, XQItemType type) throws XQException {
        bind(name, m_connection.atomic(value, type));
    }

    /**
     * In every bindDocument overload the type argument is ignored, unlike XQJ, where a given type
     * is checked against the document.
     */
    public void bindDocument(QName name, String value, String baseURI, XQItemType type) throws XQException {
        bind(name, m_connection.document(new StreamSource(new StringReader(value), baseURI)));
    }

    public void bindDocument(QName name, Reader value, String baseURI, XQItemType type) throws XQException {
        bind(name, m_connection.document(new StreamSource(value, baseURI)));
    }

    public void bindDocument(QName name, InputStream value, String baseURI, XQItemType type) throws XQException {
        bind(name, m_connection.document(new StreamSource(value, baseURI)));
    }

    public void bindDocument(QName name, Source value, XQItemType type) throws XQException {
        bind(name, m_connection.document(value));
    }

    public void bindDocument(QName name, XMLStreamReader value, XQItemType type) throws XQException {
        bind(name, m_connection.document(new javax.xml.transform.stax.StAXSource(value)));
    }

    public void bindItem(QName name, XQItem item) throws XQException {
        bind(name, ((OXQCItem) item).getXdmItem());
    }

    public void bindSequence(QName name, XQSequence seq) throws XQException {
        bind(name, ((OXQCSequence) seq).rest());
    }

    public void bindObject(QName name, Object value, XQItemType type) throws XQException {
        bind(name, m_connection.object(value, type));
    }

    public void bindBoolean(QName name, boolean value, XQItemType type) throws XQException {
        bind(name, m_connection.object(value, type));
    }

    public void bindByte(QName name, byte value, XQItemType type) throws XQException {
        bind(name, m_connection.object(value, type));
    }

    public void bindDouble(QName name, double value, XQItemType type) throws XQException {
        bind(name, m_connection.object(value, type));
    }

    public void bindFloat(QName name, float value, XQItemType type) throws XQException {
        bind(name, m_connection.object(value, type));
    }

    public void bindInt(QName name, int value, XQItemType type) throws XQException {
        bind(name, m_connection.object(value, type));
    }

    public void bindLong(QName name, long value, XQItemType type) throws XQException {
        bind(name, m_connection.object(value, type));
    }

    public void bindShort(QName name, short value, XQItemType type) throws XQException {
        bind(name, m_connection.object(value, type));
    }

    public void bindNode(QName name, org.w3c.dom.Node value, XQItemType type) throws XQException {
        bind(name, m_connection.object(value, type));
    }
}
