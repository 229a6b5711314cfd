/* Stand-in for the host IDE's XML schema model (oracle.jdevimpl.xml.schema.XmlSchemaModel), written from this project's calls. */
package oracle.jdevimpl.xml.schema;

import oracle.ide.model.TextNode;

/**
 * The schema model of a schema node, guarded by the node's read lock. The stand-in keeps no DOM
 * with text positions: {@link DomModel#getTextOffsets} leaves the offsets as they are.
 */
public class XmlSchemaModel {
  private final TextNode m_node;

  public XmlSchemaModel(TextNode node) {
    m_node = node;
  }

  public void acquireReadLock() {
    if (m_node != null) {
      m_node.readLock();
    }
  }

  public void releaseReadLock() {
    if (m_node != null) {
      m_node.readUnlock();
    }
  }

  public DomModel getDomModel() {
    return new DomModel();
  }

  /**
   * Maps DOM nodes of the schema to text offsets.
   */
  public static class DomModel {
    public void getTextOffsets(org.w3c.dom.Node node, int[] offsets) {
    }
  }
}
