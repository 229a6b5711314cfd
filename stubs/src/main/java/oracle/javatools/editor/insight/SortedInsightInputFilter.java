/* Stand-in for the host IDE's insight input filter (oracle.javatools.editor.insight), written from this project's calls:
   picks the items whose name starts with the typed prefix, ignoring case. */
package oracle.javatools.editor.insight;

import java.util.ArrayList;
import java.util.List;

public class SortedInsightInputFilter {
  public static final SortedInsightInputFilter INSTANCE = new SortedInsightInputFilter();

  public Object[] getMatchingData(Object[] items, String prefix) {
    List<Object> matching = new ArrayList<Object>();
    for (int i = 0; items != null && i < items.length; i++) {
      if (startsWith(nameOf(items[i]), prefix)) {
        matching.add(items[i]);
      }
    }
    return matching.toArray();
  }

  /** The longest start the names of the items matching the prefix share; at least the prefix when one matches. */
  public String findCommonPrefix(Object[] items, String prefix) {
    String common = null;
    for (Object item : getMatchingData(items, prefix)) {
      String name = nameOf(item);
      if (common == null) {
        common = name;
      } else {
        int n = 0;
        while (n < common.length() && n < name.length() && common.charAt(n) == name.charAt(n)) {
          n++;
        }
        common = common.substring(0, n);
      }
    }
    return common == null || common.length() < prefix.length() ? prefix : common;
  }

  private static String nameOf(Object item) {
    String name = item instanceof ListDataItem ? ((ListDataItem)item).getName() : String.valueOf(item);
    return name == null ? "" : name;
  }

  private static boolean startsWith(String name, String prefix) {
    return name.regionMatches(true, 0, prefix, 0, prefix.length());
  }
}
