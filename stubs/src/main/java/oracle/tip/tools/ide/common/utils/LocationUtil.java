/* Stand-in for the tool library's navigator location helper (oracle.tip.tools.ide.common.utils.LocationUtil), written from this project's calls. */
package oracle.tip.tools.ide.common.utils;

import java.net.URL;

import oracle.ide.Context;
import oracle.ide.model.Node;
import oracle.ide.net.URLFileSystem;

public class LocationUtil {

    /** The folder of the node selected in the context, or null when none is selected. */
    public static URL getLocationFromNavigator(Context context) {
        Node node = context == null ? null : context.getNode();
        URL url = node == null ? null : node.getURL();
        return url == null ? null : URLFileSystem.getParent(url);
    }
}
