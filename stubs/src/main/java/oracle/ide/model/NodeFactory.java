/* Stand-in for the host IDE's node factory (oracle.ide.model), written from this project's calls: one node per URL, made
   (no-argument constructor, then setURL) as the class that the registered recognizers give, else the host's own type. */
package oracle.ide.model;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class NodeFactory {
  private static final Map<String, Node> sNodes = new HashMap<String, Node>();

  public static synchronized Node find(URL url) {
    return url == null ? null : sNodes.get(url.toString());
  }

  public static Node findOrCreate(URL url) throws IllegalAccessException, InstantiationException {
    Class<? extends Node> cls = Recognizer.recognizeURL(url);
    return findOrCreate(cls == null ? hostNodeClass(url) : cls, url);
  }

  /** The host's own node types: schemas and WSDL documents, a TextNode for other files. */
  private static Class<? extends Node> hostNodeClass(URL url) {
    String suffix = oracle.ide.net.URLFileSystem.getSuffix(url).toLowerCase();
    return suffix.equals(".xsd") ? oracle.jdevimpl.xml.schema.XmlSchemaNode.class
      : suffix.equals(".wsdl") ? oracle.jdeveloper.webservices.ide.WSDLNode.class : TextNode.class;
  }

  public static synchronized Node findOrCreate(Class<? extends Node> cls, URL url)
    throws IllegalAccessException, InstantiationException {
    Node node = find(url);
    if (node == null) {
      try {
        node = cls.getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        if (e instanceof IllegalAccessException) {
          throw (IllegalAccessException) e;
        }
        InstantiationException ie = new InstantiationException(cls.getName());
        ie.initCause(e);
        throw ie;
      }
      node.setURL(url);
      sNodes.put(url.toString(), node);
    }
    return node;
  }

  /** Like findOrCreate, with a failure to make the node thrown unchecked. */
  public static Node findOrCreateOrFail(URL url) {
    try {
      return findOrCreate(url);
    } catch (IllegalAccessException | InstantiationException e) {
      throw new IllegalStateException(e);
    }
  }

  public static synchronized void uncache(URL url, boolean recursive) {
    sNodes.remove(url.toString());
  }
}
