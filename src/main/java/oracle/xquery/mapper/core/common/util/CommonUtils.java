package oracle.xquery.mapper.core.common.util;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.TreePath;

import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.xdbc.Context;

public final class CommonUtils {

    /**
     * Borders for text fields in dialogs: the usual one, and a red one marking an invalid value.
     */
    public static Border normaBorder = UIManager.getBorder("TextField.border");
    public static Border errorBorder = BorderFactory.createLineBorder(Color.RED);

    private static final String DEFAULT_DELIMITER = ", ";

    private CommonUtils() {
    }

    /**
     * Equality that allows nulls: two nulls are equal.
     */
    public static boolean nullEquals(Object o1, Object o2) {
        return (o1 == null) ? (o2 == null) : o1.equals(o2);
    }

    /**
     * A string of n blanks; empty for n <= 0.
     */
    public static String spaces(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * Resolves a location, absolute or relative to base, into a URL. A location without a scheme
     * and without a base is taken as a file path. Returns null when it cannot be resolved.
     */
    public static URL urlFromString(String location, URL base) {
        if (location == null) {
            return null;
        }
        try {
            if (base != null) {
                return new URL(base, location);
            }
            URI uri = new URI(location);
            if (uri.getScheme() != null && uri.getScheme().length() > 1) {
                return uri.toURL();
            }
        } catch (Exception e) {
            // fall through to the file path form
        }
        try {
            return new File(location).toURI().toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public static URL urlFromString(String location, String base) {
        return urlFromString(location, base == null ? null : urlFromString(base, (URL) null));
    }

    /**
     * The base URI of the static context as a URL, or null when it has none.
     */
    public static URL getBaseUrl(Context ctx) {
        AnyURI baseUri = (ctx == null) ? null : ctx.getBaseURI();
        return (baseUri == null) ? null : urlFromString(baseUri.serialize(), (URL) null);
    }

    /**
     * The items' strings joined by the delimiter; a null delimiter means ", ".
     */
    public static String collectionToStr(Collection<?> coll, String delimiter) {
        if (coll == null) {
            return "";
        }
        String delim = (delimiter == null) ? DEFAULT_DELIMITER : delimiter;
        StringBuilder sb = new StringBuilder();
        for (Iterator<?> it = coll.iterator(); it.hasNext(); ) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(delim);
            }
        }
        return sb.toString();
    }

    /**
     * The entries as "key=value" joined by the delimiter; a null delimiter means ", ".
     */
    public static String mapToStr(Map<?, ?> map, String delimiter) {
        return (map == null) ? "" : collectionToStr(map.entrySet(), delimiter);
    }

    /**
     * A new list holding the items in reverse order.
     */
    public static <T> ArrayList<T> invertList(List<T> list) {
        ArrayList<T> result = new ArrayList<T>(list);
        Collections.reverse(result);
        return result;
    }

    public static TreePath listToPath(List<?> list) {
        return new TreePath(list.toArray());
    }

    /**
     * True for a non-empty string without whitespace.
     */
    public static boolean isSingleWord(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the current thread runs under a JUnit runner.
     */
    public static boolean isJUnitTestExec() {
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            if (element.getClassName().startsWith("org.junit.")) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when less than a tenth of the maximum heap is still available.
     */
    public static boolean memoryLow() {
        Runtime rt = Runtime.getRuntime();
        long available = rt.maxMemory() - rt.totalMemory() + rt.freeMemory();
        return available < rt.maxMemory() / 10;
    }

    public static JFrame getParentFrame(Component comp) {
        if (comp instanceof JFrame) {
            return (JFrame) comp;
        }
        return (comp == null) ? null : (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, comp);
    }

    public static JDialog getOwnerDlg(Component comp) {
        if (comp instanceof JDialog) {
            return (JDialog) comp;
        }
        return (comp == null) ? null : (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, comp);
    }

    public static String capitalizeFirstChar(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }
}
