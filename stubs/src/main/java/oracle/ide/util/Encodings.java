/* Stand-in for the host IDE's encodings table (oracle.ide.util), written from this project's calls: the JDK's charsets. */
package oracle.ide.util;

import java.nio.charset.Charset;

public class Encodings {
  public static boolean isSupported(String encoding) {
    try {
      return encoding != null && Charset.isSupported(encoding);
    } catch (IllegalArgumentException e) {
      return false;
    }
  }
}
