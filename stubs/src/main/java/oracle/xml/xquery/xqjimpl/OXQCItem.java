/* Stand-in for the XQuery engine's XQJ item (oracle.xml.xquery.xqjimpl), written from this project's calls. */
package oracle.xml.xquery.xqjimpl;

import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URI;
import java.util.Properties;

import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Result;
import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQResultItem;
import javax.xml.xquery.XQSequenceType;

import net.sf.saxon.dom.NodeOverNodeInfo;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmValue;

import org.xml.sax.ContentHandler;

/** One item of a query result or a value to bind: a Saxon XdmItem seen through XQJ. */
public class OXQCItem implements XQResultItem {
    private final OXQCConnection m_connection;
    private final XdmItem m_item;
    private boolean m_closed;

    /** The item of connection holding a Saxon item. */
    public OXQCItem(OXQCConnection connection, XdmItem item) {
        m_connection = connection;
        m_item = item;
    }

    public XdmItem getXdmItem() {
        return m_item;
    }

    public XQConnection getConnection() {
        return m_connection;
    }

    /**
     * Closing only sets this flag, and none of the other methods here check it, unlike XQJ, where
     * using a closed item throws XQException.
     */
    public void close() {
        m_closed = true;
    }

    public boolean isClosed() {
        return m_closed;
    }

    public XQItemType getItemType() throws XQException {
        if (m_item instanceof XdmNode) {
            XdmNode node = (XdmNode) m_item;
            javax.xml.namespace.QName name = node.getNodeName() == null ? null : node.getNodeName().getStructuredQName().toJaxpQName();
            int kind;
            switch (node.getNodeKind()) {
            case DOCUMENT:
                kind = XQItemType.XQITEMKIND_DOCUMENT;
                break;
            case ELEMENT:
                kind = XQItemType.XQITEMKIND_ELEMENT;
                break;
            case ATTRIBUTE:
                kind = XQItemType.XQITEMKIND_ATTRIBUTE;
                break;
            case TEXT:
                kind = XQItemType.XQITEMKIND_TEXT;
                break;
            case COMMENT:
                kind = XQItemType.XQITEMKIND_COMMENT;
                break;
            case PROCESSING_INSTRUCTION:
                kind = XQItemType.XQITEMKIND_PI;
                break;
            default:
                kind = XQItemType.XQITEMKIND_NODE;
            }
            return new OXQCItemType(kind, XQItemType.XQBASETYPE_UNTYPED, null, name, XQSequenceType.OCC_EXACTLY_ONE);
        }
        if (m_item instanceof XdmAtomicValue) {
            String type = ((XdmAtomicValue) m_item).getTypeName().getLocalName();
            return new OXQCItemType(XQItemType.XQITEMKIND_ATOMIC, OXQCItemType.baseTypeOf(type), null, null,
                                    XQSequenceType.OCC_EXACTLY_ONE);
        }
        return new OXQCItemType(XQItemType.XQITEMKIND_ITEM, 0, null, null, XQSequenceType.OCC_EXACTLY_ONE);
    }

    public String getAtomicValue() throws XQException {
        if (!m_item.isAtomicValue()) {
            throw new XQException("not an atomic value");
        }
        return m_item.getStringValue();
    }

    /**
     * This never throws for a non-boolean item: it gives true for "true" (any case) or "1" and
     * false for any other atomic text, unlike XQJ, where getBoolean on an item that is not
     * xs:boolean throws.
     */
    public boolean getBoolean() throws XQException {
        return Boolean.parseBoolean(getAtomicValue().trim()) || "1".equals(getAtomicValue().trim());
    }

    /**
     * Out-of-range longs are silently truncated by the casts in getByte, getShort and getInt,
     * unlike XQJ, where a failing conversion throws.
     */
    public byte getByte() throws XQException {
        return (byte) getLong();
    }

    public short getShort() throws XQException {
        return (short) getLong();
    }

    public int getInt() throws XQException {
        return (int) getLong();
    }

    public long getLong() throws XQException {
        try {
            return Long.parseLong(getAtomicValue().trim());
        } catch (NumberFormatException e) {
            throw OXQCConnection.error(e);
        }
    }

    public float getFloat() throws XQException {
        return (float) getDouble();
    }

    public double getDouble() throws XQException {
        try {
            return Double.parseDouble(getAtomicValue().trim());
        } catch (NumberFormatException e) {
            throw OXQCConnection.error(e);
        }
    }

    public Object getObject() throws XQException {
        return m_item instanceof XdmNode ? getNode() : ((XdmAtomicValue) m_item).getValue();
    }

    /** A read-only DOM view of the node. */
    public org.w3c.dom.Node getNode() throws XQException {
        if (!(m_item instanceof XdmNode)) {
            throw new XQException("not a node");
        }
        return NodeOverNodeInfo.wrap(((XdmNode) m_item).getUnderlyingNode());
    }

    public URI getNodeUri() throws XQException {
        if (!(m_item instanceof XdmNode)) {
            throw new XQException("not a node");
        }
        return ((XdmNode) m_item).getBaseURI();
    }

    /** The item serialized (XML, no declaration) with the given serialization properties. */
    public String getItemAsString(Properties props) throws XQException {
        StringWriter out = new StringWriter();
        writeItem(out, props);
        return out.toString();
    }

    public void writeItem(Writer out, Properties props) throws XQException {
        serialize(m_item, m_connection.getProcessor().newSerializer(out), props);
    }

    public void writeItem(OutputStream out, Properties props) throws XQException {
        serialize(m_item, m_connection.getProcessor().newSerializer(out), props);
    }

    static void serialize(XdmValue value, Serializer serializer, Properties props) throws XQException {
        serializer.setOutputProperty(Serializer.Property.OMIT_XML_DECLARATION, "yes");
        if (props != null) {
            for (String name : props.stringPropertyNames()) {
                serializer.setOutputProperty(Serializer.getProperty(new net.sf.saxon.s9api.QName(name)), props.getProperty(name));
            }
        }
        try {
            serializer.serializeXdmValue(value);
        } catch (SaxonApiException e) {
            throw OXQCConnection.error(e);
        }
    }

    public boolean instanceOf(XQItemType type) throws XQException {
        return type.getItemKind() == XQItemType.XQITEMKIND_ITEM || type.getItemKind() == getItemType().getItemKind();
    }

    /**
     * This method and the two SAX and Result writers below always throw, unlike XQJ, which defines
     * all three for any item.
     */
    public XMLStreamReader getItemAsStream() throws XQException {
        throw new XQException("not supported");
    }

    public void writeItemToSAX(ContentHandler handler) throws XQException {
        throw new XQException("not supported");
    }

    public void writeItemToResult(Result result) throws XQException {
        throw new XQException("not supported");
    }
}
