/* Stand-in for the host IDE's XML schema file node (oracle.jdevimpl.xml.schema.XmlSchemaNode), written from this project's calls. */
package oracle.jdevimpl.xml.schema;

import oracle.bali.xml.addin.XMLSourceNode;

/**
 * A node holding an XML schema (.xsd).
 */
public class XmlSchemaNode extends XMLSourceNode {
  public XmlSchemaNode() {
  }
}
