package oracle.xquery.mapper.core.common.util;

/**
 * Utility class used for string matching. It supports ? and *
 * wildcards. The pattern is first compiled by converting it to
 * a regex pattern, then matching is done on this pattern.
 * The pattern is converted to lowercase in case-insensitive matches.
 *
 */
public class FcStringMatcher {

    public static final char WILDCARD_ANY_CHAR = '?';
    public static final char WILDCARD_ANY_STRING = '*';
    public static final char WILDCARD_ESCAPE = '\\';

    private String _pattern;
    private boolean _ignoreCase;
    private String _regex;

    /**
     * A null pattern throws. With ignoreCase set, both the pattern and the text are lowercased
     * with the default locale.
     */
    public FcStringMatcher(String pattern, boolean ignoreCase) {
        _ignoreCase = ignoreCase;
        _pattern = _ignoreCase ? pattern.toLowerCase() : pattern;
        _regex = toRegex(_pattern);
    }

    /**
     * String.matches() must match the whole text. For example, "ab" does not match "abc", but
     * "ab*" does.
     */
    public boolean match(String text) {
        if (text == null) {
            return false;
        }
        String text2 = _ignoreCase ? text.toLowerCase() : text;
        return text2.matches(_regex);
    }

    /**
     * Converts the pattern to a valid regex expression.
     * @param pattern the text pattern
     * @return regex
     */
    private String toRegex(String pattern) {
        StringBuffer regex = new StringBuffer();
        int len = pattern.length();
        for (int n = 0; n < len; n++) {
            char ch = pattern.charAt(n);
            switch (ch) {
                case WILDCARD_ANY_STRING:
                    regex.append(".*");
                    break;
                case WILDCARD_ANY_CHAR:
                    regex.append(".");
                    break;
                // A backslash makes the next character literal. "\*" becomes the regex "\*", and
                // "\x" becomes "\\x", which matches a backslash followed by x. A trailing lone
                // backslash is dropped.
                case WILDCARD_ESCAPE:
                    // The pre-increment consumes the escaped character, so the loop does not
                    // process it again.
                    if (++n < len) {
                        ch = pattern.charAt(n);
                        if (ch == WILDCARD_ANY_CHAR
                                || ch == WILDCARD_ANY_STRING
                                || ch == WILDCARD_ESCAPE) {
                            regex.append(WILDCARD_ESCAPE);
                            regex.append(ch);
                        } else {
                            regex.append(WILDCARD_ESCAPE);
                            regex.append(WILDCARD_ESCAPE);
                            regex.append(ch);
                        }
                    }
                    break;
                default:
                    // Only these regex characters are escaped. For example, "*.txt" becomes
                    // ".*\.txt".
                    if ("[^$.|+(){".indexOf(ch) >= 0) {
                        regex.append('\\');
                    }
                    regex.append(ch);
                    break;
            }
        }
        return regex.toString();
    }
}
