package oracle.xquery.mapper.core.source;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the encoding of an XQuery file from its first bytes: a byte order mark, else the encoding
 * named in the version declaration (xquery version "1.0" encoding "ISO-8859-1";), else the given
 * default or UTF-8.
 */
public class XQueryEncodingSniffer {

    private static final int SNIFF_LENGTH = 1024;

    private static final Pattern VERSION_DECL =
        Pattern.compile("^\\s*(?:\\(:.*?:\\)\\s*)*xquery\\s+version\\s+[\"'][^\"']*[\"']\\s+encoding\\s+[\"']([^\"']+)[\"']",
                        Pattern.DOTALL);

    private final InputStream m_in;
    private final String m_defaultEncoding;

    public XQueryEncodingSniffer(InputStream is, String defaultEncoding) {
        m_in = is;
        m_defaultEncoding = defaultEncoding;
    }

    /**
     * The Java name of the encoding. Reads from the stream, which the caller closes.
     */
    public String getJavaEncoding() throws IOException {
        byte[] head = new byte[SNIFF_LENGTH];
        int length = 0;
        for (int n; length < head.length && (n = m_in.read(head, length, head.length - length)) > 0; ) {
            length += n;
        }
        if (length >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
            return "UTF-8";
        }
        if (length >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
            return "UTF-16BE";
        }
        if (length >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
            return "UTF-16LE";
        }
        Matcher matcher = VERSION_DECL.matcher(new String(head, 0, length, "ISO-8859-1"));
        if (matcher.find()) {
            String name = matcher.group(1);
            try {
                return Charset.forName(name).name();
            } catch (IllegalArgumentException e) {
                throw new UnsupportedEncodingException(name);
            }
        }
        return (m_defaultEncoding != null) ? m_defaultEncoding : "UTF-8";
    }
}
