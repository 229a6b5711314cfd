/* Stand-in for the host IDE's XML schema model (oracle.jdevimpl.xml.schema.XmlSchemaModel), written from this project's calls. */
package oracle.jdevimpl.xml.schema;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import oracle.ide.model.TextNode;
import oracle.javatools.buffer.LineMap;
import oracle.javatools.buffer.TextBuffer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The schema model of a schema node, guarded by the node's read lock. Its DOM is read from the
 * node's text; each element keeps the text offsets of its start and end, which
 * {@link DomModel#getTextOffsets} gives.
 */
public class XmlSchemaModel {
  private static final String OFFSETS = "offsets";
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

  /** The DOM of the node's text; null when there is no node or its text is not well-formed XML. */
  public Document getDocument() {
    if (m_node == null) {
      return null;
    }
    TextBuffer buffer = m_node.acquireTextBuffer();
    final String text = buffer.getString(0, buffer.getLength());
    final LineMap lines = buffer.getLineMap();
    try {
      final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.newSAXParser().parse(new InputSource(new StringReader(text)), new DefaultHandler() {
        private Locator m_locator;
        private org.w3c.dom.Node m_current = doc;

        public void setDocumentLocator(Locator locator) {
          m_locator = locator;
        }

        public void startElement(String uri, String localName, String qName, Attributes attributes) {
          Element element = doc.createElementNS(uri.length() == 0 ? null : uri, qName);
          for (int i = 0; i < attributes.getLength(); i++) {
            String attributeUri = attributes.getURI(i);
            element.setAttributeNS(attributeUri.length() == 0 ? null : attributeUri, attributes.getQName(i),
                                   attributes.getValue(i));
          }
          // the locator stands just past the start tag
          int end = offset();
          element.setUserData(OFFSETS, new int[] { text.lastIndexOf('<', end - 1), end }, null);
          m_current = m_current.appendChild(element);
        }

        public void endElement(String uri, String localName, String qName) {
          ((int[])m_current.getUserData(OFFSETS))[1] = offset();
          m_current = m_current.getParentNode();
        }

        private int offset() {
          return lines.getLineStartOffset(m_locator.getLineNumber() - 1) + m_locator.getColumnNumber() - 1;
        }
      });
      return doc;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Maps DOM nodes of the schema to text offsets.
   */
  public static class DomModel {
    /** Sets offsets to the start and end offsets of an element of the model's DOM. */
    public void getTextOffsets(org.w3c.dom.Node node, int[] offsets) {
      int[] found = node == null ? null : (int[])node.getUserData(OFFSETS);
      if (found != null) {
        offsets[0] = found[0];
        offsets[1] = found[1];
      }
    }
  }
}
