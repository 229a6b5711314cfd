/*
 * Looks up localized strings in two resource bundles that are loaded once, for the default locale,
 * when the class initializes. getResource and getFormattedResource read the mapper bundle, and
 * getExtensionXmlResource reads the extension bundle. All three go through getString, which turns
 * a missing key into the key itself, so callers get the key text back instead of an exception.
 */
package oracle.xquery;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Convenience Util class for XQuery resource read operations.
 *
 */
public class I18NXQueryUtils{
    public static final String ORACLE_XQUERY_MAPPER_BUNDLE = "oracle/xquery/mapper/Bundle";
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle(
                                                       ORACLE_XQUERY_MAPPER_BUNDLE);
    public static final String EXTENSION_XML_BUNDLE = "oracle/xquery/mapper/Res";
    private static ResourceBundle extensionXmlResourceBundle = ResourceBundle.getBundle(
                                                               EXTENSION_XML_BUNDLE);
    public static String getResource(String key) {
        String value = getString(key, resourceBundle);
        if(value != null) {
            return value;
        }
        return key;
    }

    public static String getExtensionXmlResource(String key) {
        String value = getString(key, extensionXmlResourceBundle);
        if(value != null) {
            return value;
        }
        return key;
    }

    public static String getFormattedResource(String key, String... parameters) {
        String value = getString(key, resourceBundle);
        if(value == null) {
            return key;
        } else {
            // A missing key comes back as the key itself, so the key string is then used as the
            // pattern. A key with no braces or quotes, such as wrong.function.name.0, is returned
            // unchanged.
            return MessageFormat.format(value, parameters);
        }
    }

    private static String getString(String key, ResourceBundle bundle) {
        try {
            String value = bundle.getString(key);
            if(value != null) {
                return value;
            }
        } catch (MissingResourceException e) {
            // a missing resource falls back to the key itself
            return key;
        }
        return null;
    }
}
