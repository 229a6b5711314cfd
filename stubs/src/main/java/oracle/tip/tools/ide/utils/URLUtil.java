/* Stand-in for the tool library's URL helper (oracle.tip.tools.ide.utils.URLUtil), written from this project's calls. */
package oracle.tip.tools.ide.utils;

import java.io.File;
import java.net.URI;
import java.net.URL;

public class URLUtil {

    /**
     * True when both URLs name the same resource: both null, or equal after normalizing
     * (".." and "." segments, quoting; file URLs compared as absolute paths).
     */
    public static boolean equals(URL url1, URL url2) {
        if (url1 == null || url2 == null) {
            return url1 == url2;
        }
        if (url1.toExternalForm().equals(url2.toExternalForm())) {
            return true;
        }
        try {
            URI uri1 = URIUtil.toURI(url1).normalize();
            URI uri2 = URIUtil.toURI(url2).normalize();
            if ("file".equals(uri1.getScheme()) && "file".equals(uri2.getScheme())) {
                return new File(uri1.getPath()).getAbsoluteFile().equals(new File(uri2.getPath()).getAbsoluteFile());
            }
            return uri1.equals(uri2);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
