/* Stand-in for the host IDE's utilities (oracle.ide.util), written from this project's calls. */
package oracle.ide.util;

public class IdeUtil {
  /** The encoding files are read and written in when nothing else is said: UTF-8. */
  public static String getIdeEncoding() {
    return "UTF-8";
  }
}
