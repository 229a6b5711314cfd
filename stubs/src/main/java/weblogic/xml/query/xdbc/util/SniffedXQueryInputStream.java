/* Stand-in for the older XQuery engine dialect's encoding-sniffing stream (weblogic.xml.query.xdbc.util), a thin adapter over the oracle.xml.xquery stand-in, written from this project's calls. */
package weblogic.xml.query.xdbc.util;

import java.io.IOException;
import java.io.InputStream;

/** A query file's stream that knows its encoding (see the oracle.xml.xquery one). */
public class SniffedXQueryInputStream extends oracle.xml.xquery.xdbc.util.SniffedXQueryInputStream {
    public SniffedXQueryInputStream(InputStream in) throws IOException {
        super(in);
    }
}
