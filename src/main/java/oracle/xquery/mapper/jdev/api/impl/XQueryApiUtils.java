package oracle.xquery.mapper.jdev.api.impl;

import java.util.Map;

/**
 * Reads typed values from the options map of the XQuery API.
 */
public final class XQueryApiUtils {

    private XQueryApiUtils() {
    }

    /**
     * The value of key, or null when the map, or a value of that type, is missing.
     */
    public static <T> T getValue(Map genOptions, Object key, Class<T> type) {
        if (genOptions == null)
            return null;
        Object value = genOptions.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public static boolean getBooleanValue(Map genOptions, Object key, boolean defaultValue) {
        Boolean value = getValue(genOptions, key, Boolean.class);
        return value == null ? defaultValue : value.booleanValue();
    }
}
