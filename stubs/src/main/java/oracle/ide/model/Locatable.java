/* Stand-in for the host IDE's locatable, a thing with a URL (oracle.ide.model), written from this project's calls. */
package oracle.ide.model;

import java.net.URL;

public interface Locatable {
  URL getURL();

  void setURL(URL url);
}
