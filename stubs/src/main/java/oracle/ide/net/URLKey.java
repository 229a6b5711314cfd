/* Stand-in for the host IDE's URL key (oracle.ide.net), written from this project's calls: a map key for a URL that
   compares URLs by their text rather than by URL.equals (which may resolve host names). */
package oracle.ide.net;

import java.net.URL;

public final class URLKey {
  private final String mKey;

  private URLKey(URL url) {
    mKey = url.toString();
  }

  public static URLKey getInstance(URL url) {
    return new URLKey(url);
  }

  public boolean equals(Object o) {
    return o instanceof URLKey && ((URLKey) o).mKey.equals(mKey);
  }

  public int hashCode() {
    return mKey.hashCode();
  }

  public String toString() {
    return mKey;
  }
}
