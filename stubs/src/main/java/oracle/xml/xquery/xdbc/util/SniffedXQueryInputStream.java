/* Stand-in for the XQuery engine's encoding-sniffing stream (oracle.xml.xquery.xdbc.util), written from this project's calls. */
package oracle.xml.xquery.xdbc.util;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A query file's stream that knows its encoding: from a byte-order mark, else from the
 * declaration 'xquery version "..." encoding "..."' at its start, else UTF-8. Reading starts at
 * the first byte (the mark included).
 */
public class SniffedXQueryInputStream extends FilterInputStream {
    private static final Pattern DECL = Pattern.compile(
        "^\\s*(?:\\(:.*?:\\)\\s*)*xquery\\s+version\\s+(?:\"[^\"]*\"|'[^']*')\\s+encoding\\s+(?:\"([^\"]*)\"|'([^']*)')",
        Pattern.DOTALL);

    private final String m_encoding;

    /** Reads ahead (at most 1024 bytes) to learn the encoding. */
    public SniffedXQueryInputStream(InputStream in) throws IOException {
        super(new BufferedInputStream(in, 1024));
        m_encoding = sniff();
    }

    private String sniff() throws IOException {
        byte[] head = new byte[1024];
        this.in.mark(1024);
        int n = 0;
        for (int r; n < head.length && (r = this.in.read(head, n, head.length - n)) > 0;) {
            n += r;
        }
        this.in.reset();
        if (n >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
            return "UTF-8";
        }
        if (n >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
            return "UTF-16BE";
        }
        if (n >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
            return "UTF-16LE";
        }
        if (n >= 2 && head[0] == 0 && head[1] != 0) {
            return "UTF-16BE";
        }
        if (n >= 2 && head[0] != 0 && head[1] == 0) {
            return "UTF-16LE";
        }
        Matcher m = DECL.matcher(new String(head, 0, n, StandardCharsets.ISO_8859_1));
        if (m.find()) {
            return m.group(1) != null ? m.group(1) : m.group(2);
        }
        return "UTF-8";
    }

    /** The encoding of the query. */
    public String getEncoding() {
        return m_encoding;
    }
}
