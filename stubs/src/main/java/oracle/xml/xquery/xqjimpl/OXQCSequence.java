/* Stand-in for the XQuery engine's XQJ result sequence (oracle.xml.xquery.xqjimpl), written from this project's calls. */
package oracle.xml.xquery.xqjimpl;

import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URI;
import java.util.List;
import java.util.Properties;

import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Result;
import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQResultSequence;

import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmValue;

import org.xml.sax.ContentHandler;

/** A query result (or a sequence to bind): the items, with a cursor before the first at the start. */
public class OXQCSequence implements XQResultSequence {
    private final OXQCConnection m_connection;
    private final List<XdmItem> m_items;
    private int m_position;
    private boolean m_closed;

    /** The sequence of the given items of connection. */
    public OXQCSequence(OXQCConnection connection, List<XdmItem> items) {
        m_connection = connection;
        m_items = items;
    }

    /** The items from the cursor on (all of them before the first next()). */
    XdmValue rest() {
        return new XdmValue(m_items.subList(Math.max(m_position - 1, 0), m_items.size()));
    }

    private OXQCItem current() throws XQException {
        if (m_closed) {
            throw new XQException("sequence is closed");
        }
        if (!isOnItem()) {
            throw new XQException("not positioned on an item");
        }
        return new OXQCItem(m_connection, m_items.get(m_position - 1));
    }

    public XQConnection getConnection() {
        return m_connection;
    }

    /**
     * Only sets the flag. Under XQJ, closing a sequence also closes every item taken from it, but
     * this stub keeps no record of the items made by current() and closes none of them.
     */
    public void close() {
        m_closed = true;
    }

    public boolean isClosed() {
        return m_closed;
    }

    /**
     * This still moves after close(). XQJ has next() and the other cursor moves throw XQException
     * on a closed sequence, but in this stub only current(), and so the item getters, check
     * m_closed.
     */
    public boolean next() {
        if (m_position <= m_items.size()) {
            m_position++;
        }
        return isOnItem();
    }

    public boolean previous() {
        if (m_position > 0) {
            m_position--;
        }
        return isOnItem();
    }

    public boolean first() {
        m_position = 1;
        return isOnItem();
    }

    public boolean last() {
        m_position = m_items.size();
        return isOnItem();
    }

    public boolean absolute(int position) {
        m_position = position >= 0 ? Math.min(position, m_items.size() + 1) : Math.max(m_items.size() + 1 + position, 0);
        return isOnItem();
    }

    public boolean relative(int offset) {
        return absolute(Math.max(m_position + offset, 0));
    }

    public void beforeFirst() {
        m_position = 0;
    }

    public void afterLast() {
        m_position = m_items.size() + 1;
    }

    public int count() {
        return m_items.size();
    }

    public int getPosition() {
        return m_position;
    }

    public boolean isOnItem() {
        return m_position >= 1 && m_position <= m_items.size();
    }

    /**
     * Fixed at true whatever scrollability the static context sets. Under XQJ a forward-only
     * sequence answers false and throws on previous, first, last, absolute and relative, all of
     * which work here.
     */
    public boolean isScrollable() {
        return true;
    }

    public boolean isAfterLast() {
        return m_position > m_items.size();
    }

    public boolean isBeforeFirst() {
        return m_position == 0 && !m_items.isEmpty();
    }

    public boolean isFirst() {
        return m_position == 1 && !m_items.isEmpty();
    }

    public boolean isLast() {
        return m_position == m_items.size() && !m_items.isEmpty();
    }

    public XQItem getItem() throws XQException {
        return current();
    }

    /** The rest of the sequence serialized (XML, no declaration). */
    public String getSequenceAsString(Properties props) throws XQException {
        StringWriter out = new StringWriter();
        writeSequence(out, props);
        return out.toString();
    }

    public void writeSequence(Writer out, Properties props) throws XQException {
        OXQCItem.serialize(rest(), m_connection.getProcessor().newSerializer(out), props);
        m_position = m_items.size() + 1;
    }

    public void writeSequence(OutputStream out, Properties props) throws XQException {
        OXQCItem.serialize(rest(), m_connection.getProcessor().newSerializer(out), props);
        m_position = m_items.size() + 1;
    }

    public XMLStreamReader getSequenceAsStream() throws XQException {
        // XQJ defines this, writeSequenceToSAX and writeSequenceToResult as ways to read the rest
        // of the sequence, but this stub throws XQException for all three.
        throw new XQException("not supported");
    }

    public void writeSequenceToSAX(ContentHandler handler) throws XQException {
        throw new XQException("not supported");
    }

    public void writeSequenceToResult(Result result) throws XQException {
        throw new XQException("not supported");
    }

    // ---- the current item ----

    public boolean getBoolean() throws XQException {
        return current().getBoolean();
    }

    public byte getByte() throws XQException {
        return current().getByte();
    }

    public short getShort() throws XQException {
        return current().getShort();
    }

    public int getInt() throws XQException {
        return current().getInt();
    }

    public long getLong() throws XQException {
        return current().getLong();
    }

    public float getFloat() throws XQException {
        return current().getFloat();
    }

    public double getDouble() throws XQException {
        return current().getDouble();
    }

    public Object getObject() throws XQException {
        return current().getObject();
    }

    public org.w3c.dom.Node getNode() throws XQException {
        return current().getNode();
    }

    public XQItemType getItemType() throws XQException {
        return current().getItemType();
    }

    public String getAtomicValue() throws XQException {
        return current().getAtomicValue();
    }

    public URI getNodeUri() throws XQException {
        return current().getNodeUri();
    }

    public XMLStreamReader getItemAsStream() throws XQException {
        return current().getItemAsStream();
    }

    public String getItemAsString(Properties props) throws XQException {
        return current().getItemAsString(props);
    }

    public boolean instanceOf(XQItemType type) throws XQException {
        return current().instanceOf(type);
    }

    public void writeItem(Writer out, Properties props) throws XQException {
        current().writeItem(out, props);
    }

    public void writeItem(OutputStream out, Properties props) throws XQException {
        current().writeItem(out, props);
    }

    public void writeItemToSAX(ContentHandler handler) throws XQException {
        current().writeItemToSAX(handler);
    }

    public void writeItemToResult(Result result) throws XQException {
        current().writeItemToResult(result);
    }
}
