/* Stand-in for the host IDE's URL filter (oracle.ide.net), written from this project's calls. */
package oracle.ide.net;

import java.net.URL;

public abstract class URLFilter {
  public abstract boolean accept(URL url);
}
