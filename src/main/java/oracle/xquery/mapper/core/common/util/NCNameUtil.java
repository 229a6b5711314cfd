/*
 * Validates an NCName one character at a time: the first character must be a name start character,
 * and later ones may be a start or a name character. A null or empty string fails. A colon is in
 * neither set, so any colon rejects the name.
 */
package oracle.xquery.mapper.core.common.util;

/**
 * Checks names against the XML NCName production (a name without a colon).
 */
public class NCNameUtil {

    private NCNameUtil() {
    }

    public static boolean isValidNCName(String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // For example "a-b" passes, while "-ab" fails at index 0 because '-' is only allowed
            // after the first character.
            boolean valid = isNameStartChar(c) || (i > 0 && isNameChar(c));
            if (!valid) {
                return false;
            }
        }
        return true;
    }

    private static boolean isNameStartChar(char c) {
        // Each half of a surrogate pair is accepted on its own, so a supplementary character
        // passes without its code point being checked.
        return (c >= 'A' && c <= 'Z') || c == '_' || (c >= 'a' && c <= 'z') || (c >= '\u00C0' && c <= '\u00D6') ||
            (c >= '\u00D8' && c <= '\u00F6') || (c >= '\u00F8' && c <= '\u02FF') || (c >= '\u0370' && c <= '\u037D') ||
            (c >= '\u037F' && c <= '\u1FFF') || (c >= '\u200C' && c <= '\u200D') || (c >= '\u2070' && c <= '\u218F') ||
            (c >= '\u2C00' && c <= '\u2FEF') || (c >= '\u3001' && c <= '\uD7FF') || (c >= '\uF900' && c <= '\uFDCF') ||
            (c >= '\uFDF0' && c <= '\uFFFD') || Character.isSurrogate(c);
    }

    private static boolean isNameChar(char c) {
        return c == '-' || c == '.' || (c >= '0' && c <= '9') || c == '\u00B7' || (c >= '\u0300' && c <= '\u036F') ||
            (c >= '\u203F' && c <= '\u2040');
    }
}
