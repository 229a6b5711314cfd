package oracle.xquery.mapper.core.common.util;

import java.text.Collator;
import java.util.Comparator;

public class FcStrUtil {
    
    private FcStrUtil() {
    }
    
    /**
     * Strings that are null or hold only whitespace count as blank.
     */
    public static boolean isBlank(String str) {
        return (str == null) || (str.trim().length() == 0);
    }
    
    /**
     * A null, empty, padded (" 12") or out-of-range ("3000000000") string gives defaultValue,
     * since Integer.valueOf throws NumberFormatException for each.
     */
    public static int toInt(String str, int defaultValue) {
        try {
            return Integer.valueOf(str);
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }
    
    public static int toInt(String str) {
        return toInt(str, 0);
    }
    
    /**
     * Compares two strings with the default collator created via
     * Collator.getInstance(). This is useful when sorting.
     * @param s1 string 1
     * @param s2 string 2
     * @return see Collator.compare(Object o1, Object o2)
     * @see Collator
     */
    public static int collatorCompare(String s1, String s2) {
        // Nulls sort last. For example, ("a", null) gives -1 and (null, "a") gives 1.
        if ((s1 == null) || (s2 == null)) {
            if ((s1 == null) && (s2 == null)) {
                return 0;
            } else if (s1 != null) {
                return -1;
            } else {
                return 1;
            }
        }
        // A new Collator is fetched on every call, so the default locale at call time applies.
        return Collator.getInstance().compare(s1, s2);
    }
    
    // Comparator for localized string comparison with Collator.
    private static Comparator<Object> c_collatorComparator = null;
    
    /**
     * Returns a Comparator for localized string comparison using
     * the default collator created via Collator.getInstance().
     * It converts the objects to their toString() representations
     * for comparison.
     * @return comparator
     */
    public static Comparator<Object> getCollatorComparator() {
        // The lazy set-up is not synchronized, so concurrent first calls may each build a
        // comparator. Each one compares in the same way.
        if (c_collatorComparator == null) {
            c_collatorComparator = new Comparator<Object>() {
                @Override
                public int compare(Object arg1, Object arg2) {
                    String s1 = (arg1 == null) ? null : arg1.toString();
                    String s2 = (arg2 == null) ? null : arg2.toString();
                    return collatorCompare(s1, s2);
                }
            };
        }
        return c_collatorComparator;
    }
}
