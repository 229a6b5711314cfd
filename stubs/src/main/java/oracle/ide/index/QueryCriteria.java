/* Stand-in for the host IDE's file index (oracle.ide.index.QueryCriteria), written from this project's calls. */
package oracle.ide.index;

import java.util.HashMap;

/**
 * What an index query asks for, as name/value pairs. The stand-in's index understands
 * "file.extension" (files whose name ends with the value).
 */
public class QueryCriteria extends HashMap<String, String> {
  public QueryCriteria() {
  }
}
