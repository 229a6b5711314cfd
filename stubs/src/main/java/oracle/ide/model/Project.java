/* Stand-in for the host IDE's project (oracle.ide.model), written from this project's calls. Holds its URL and its properties. */
package oracle.ide.model;

import java.net.URL;

import oracle.javatools.data.HashStructure;

public class Project {
  private final URL mURL;
  private final HashStructure mProperties = new HashStructure();

  public Project(URL url) {
    mURL = url;
  }

  public URL getURL() {
    return mURL;
  }

  public HashStructure getProperties() {
    return mProperties;
  }
}
