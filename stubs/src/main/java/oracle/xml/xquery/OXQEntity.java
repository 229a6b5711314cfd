/* Stand-in for the XQuery engine's entity (oracle.xml.xquery), written from this project's calls. */
package oracle.xml.xquery;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;

import oracle.xml.xquery.compiler.parser.XQueryCompilerBase;
import oracle.xml.xquery.xdbc.util.SniffedXQueryInputStream;

/** A resolved entity: a query, module or schema as a reader or stream, or an already compiled module. */
public class OXQEntity {
    private Reader m_reader;
    private InputStream m_stream;
    private String m_systemId;
    private XQueryCompilerBase.Result m_compilerResult;

    /** The text read by reader, of the given media type (e.g. "application/xquery"). */
    public OXQEntity(Reader reader, String mediaType) {
        m_reader = reader;
    }

    /** The bytes of stream, of the given media type. */
    public OXQEntity(InputStream stream, String mediaType) {
        m_stream = stream;
    }

    /** The bytes of stream, of no stated media type. */
    public OXQEntity(InputStream stream) {
        this(stream, null);
    }

    /** An already compiled library module. */
    public OXQEntity(XQueryCompilerBase.Result compilerResult) {
        m_compilerResult = compilerResult;
    }

    /** The entity of the URL systemId, opened as a stream. */
    public static OXQEntity open(String systemId) throws IOException {
        OXQEntity e = new OXQEntity(new URL(systemId).openStream());
        e.setSystemId(systemId);
        return e;
    }

    /** The stream, or null for an entity given as a reader or compiled module. */
    public InputStream getInputStream() {
        return m_stream;
    }

    /**
     * The text: the reader given, or the stream decoded in the encoding of its byte-order mark or
     * xquery declaration (UTF-8 when unknown), without the mark; null for a compiled module.
     */
    public Reader getReader() throws IOException {
        if (m_reader == null && m_stream != null) {
            SniffedXQueryInputStream sniffed = new SniffedXQueryInputStream(m_stream);
            String encoding = sniffed.getEncoding();
            try {
                encoding = Charset.isSupported(encoding) ? encoding : "UTF-8";
            } catch (IllegalArgumentException e) {
                encoding = "UTF-8";
            }
            PushbackReader reader = new PushbackReader(new InputStreamReader(sniffed, encoding));
            int first = reader.read();
            if (first >= 0 && first != '\uFEFF') {
                reader.unread(first);
            }
            m_reader = reader;
            m_stream = null;
        }
        return m_reader;
    }

    public String getSystemId() {
        return m_systemId;
    }

    public void setSystemId(String systemId) {
        m_systemId = systemId;
    }

    /** The compiled module, or null. */
    public XQueryCompilerBase.Result getCompilerResult() {
        return m_compilerResult;
    }
}
