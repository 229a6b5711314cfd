/* Stand-in for the tool library's message bundle access (oracle.tip.tools.ide.common.resource.MessageBundleUtil), written from this project's calls. */
package oracle.tip.tools.ide.common.resource;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageBundleUtil {

    private static final ResourceBundle BUNDLE = new ListResourceBundle() {
        protected Object[][] getContents() {
            return new Object[][] { { "OSB_FUNCTIONS", "Service functions" } };
        }
    };

    /** The text of the key, or the key itself when the bundle has none. */
    public static String getString(String key) {
        try {
            return BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
