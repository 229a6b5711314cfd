/* Stand-in for the host IDE's resource catalog nodes (oracle.jdeveloper.rescat2.model.nodes.ResourceNodeFactory), written from this project's calls. */
package oracle.jdeveloper.rescat2.model.nodes;

import java.net.URL;

/**
 * Decodes URLs of resource catalog entries. The stand-in has no resource catalog: no URL is one
 * of its entries (null).
 */
public class ResourceNodeFactory {
  private static final ResourceNodeFactory s_factory = new ResourceNodeFactory();

  public static ResourceNodeFactory getInstance() {
    return s_factory;
  }

  public String[] decodeURL(URL url) {
    return null;
  }
}
