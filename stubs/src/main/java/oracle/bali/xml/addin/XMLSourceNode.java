/* Stand-in for the host IDE's XML file node (oracle.bali.xml.addin.XMLSourceNode), written from this project's calls. */
package oracle.bali.xml.addin;

import oracle.ide.Context;
import oracle.ide.model.TextNode;
import oracle.jdevimpl.xml.schema.XmlSchemaModel;

/**
 * A text node holding an XML document.
 */
public class XMLSourceNode extends TextNode {
  public XMLSourceNode() {
  }

  /** The XML editing context of the context's node. */
  public static XmlContext getXmlContext(Context context) {
    return new XmlContext(context);
  }

  /**
   * The XML model of a node.
   */
  public static class XmlContext {
    private final Context m_context;

    XmlContext(Context context) {
      m_context = context;
    }

    public Object getModel() {
      return new XmlSchemaModel((TextNode)m_context.getNode());
    }
  }
}
