/* Stand-in for the host IDE's WSDL file node (oracle.jdeveloper.webservices.ide.WSDLNode), written from this project's calls. */
package oracle.jdeveloper.webservices.ide;

import oracle.bali.xml.addin.XMLSourceNode;

/**
 * A node holding a WSDL document.
 */
public class WSDLNode extends XMLSourceNode {
  public WSDLNode() {
  }
}
