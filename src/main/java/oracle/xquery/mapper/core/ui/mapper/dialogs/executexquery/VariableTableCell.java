package oracle.xquery.mapper.core.ui.mapper.dialogs.executexquery;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import oracle.ide.net.URLFileSystem;

/**
 * Value of one run parameter: nothing yet, a string, the URL of an XML file, or a sequence of
 * strings or of URLs.
 */
public class VariableTableCell implements Serializable {

    public VariableTableCell(RunParameter parameter) {
        this.parameter = parameter;
    }

    public RunParameter getParameter() {
        return parameter;
    }

    /**
     * Null, a String, a URL, a List of String or a List of URL.
     */
    public Object getValue() {
        return value;
    }

    public void setStringValue(String value) {
        this.value = value;
    }

    public void setUrlValue(URL value) {
        this.value = value;
    }

    public void setStringListValue(List<String> values) {
        this.value = new ArrayList<String>(values);
    }

    public void setUrlListValue(List<URL> values) {
        this.value = new ArrayList<URL>(values);
    }

    /**
     * The URLs of the value, or null when it holds no URL.
     */
    public List<URL> getUrlValues() {
        if (value instanceof URL) {
            List<URL> urls = new ArrayList<URL>();
            urls.add((URL)value);
            return urls;
        }
        if (value instanceof List && !((List)value).isEmpty() && ((List)value).get(0) instanceof URL) {
            return (List<URL>)value;
        }
        return null;
    }

    /**
     * The text shown in the table: a string as it is, a file by its path, a sequence as
     * "(a, b)".
     */
    @Override
    public String toString() {
        if (value == null)
            return "";
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("(");
            for (Object item : (List)value) {
                if (sb.length() > 1)
                    sb.append(", ");
                sb.append(itemText(item));
            }
            return sb.append(")").toString();
        }
        return itemText(value);
    }

    private static String itemText(Object item) {
        if (item instanceof URL)
            return URLFileSystem.getPlatformPathName((URL)item);
        return item == null ? "" : item.toString();
    }

    private static final long serialVersionUID = 1L;
    private final RunParameter parameter;
    private Object value;
}
