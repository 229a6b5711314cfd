/* Stand-in for the host IDE's default structured property access (oracle.ide.util), written from this project's calls:
   kept in memory, loaded from and saved to XML (an element per node, an attribute per property) through the JDK's DOM. */
package oracle.ide.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DefaultStructuredPropertyAccess implements StructuredPropertyAccess {
  private final String mName;
  private final Map<String, String> mProperties = new LinkedHashMap<String, String>();
  private final List<DefaultStructuredPropertyAccess> mChildren = new ArrayList<DefaultStructuredPropertyAccess>();

  public DefaultStructuredPropertyAccess(String name) {
    mName = name;
  }

  public String getProperty(String name, String defaultValue) {
    String value = mProperties.get(name);
    return value == null ? defaultValue : value;
  }

  public void setProperty(String name, String value) {
    mProperties.put(name, value);
  }

  public int getIntegerProperty(String name, int defaultValue) {
    try {
      return Integer.parseInt(getProperty(name, String.valueOf(defaultValue)));
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public void setIntegerProperty(String name, int value) {
    setProperty(name, String.valueOf(value));
  }

  public Iterator getProperties() {
    return new ArrayList<String>(mProperties.keySet()).iterator();
  }

  public StructuredPropertyAccess getChildNode(String name) {
    Iterator it = getChildNodes(name);
    return it.hasNext() ? (StructuredPropertyAccess) it.next() : null;
  }

  public Iterator getChildNodes(String name) {
    List<StructuredPropertyAccess> list = new ArrayList<StructuredPropertyAccess>();
    for (DefaultStructuredPropertyAccess child : mChildren) {
      if (child.mName.equals(name)) {
        list.add(child);
      }
    }
    return list.iterator();
  }

  public void appendChild(StructuredPropertyAccess child) {
    mChildren.add((DefaultStructuredPropertyAccess) child);
  }

  public void removeChild(StructuredPropertyAccess child) {
    mChildren.remove(child);
  }

  public static StructuredPropertyAccess loadFromXML(File file) throws IOException {
    try {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
      return fromElement(doc.getDocumentElement());
    } catch (Exception e) {
      throw e instanceof IOException ? (IOException) e : new IOException(e);
    }
  }

  private static DefaultStructuredPropertyAccess fromElement(Element element) {
    DefaultStructuredPropertyAccess access = new DefaultStructuredPropertyAccess(element.getTagName());
    NamedNodeMap attrs = element.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      access.setProperty(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
    }
    NodeList children = element.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
        access.appendChild(fromElement((Element) children.item(i)));
      }
    }
    return access;
  }

  public static void saveToXML(StructuredPropertyAccess access, File file) throws IOException {
    try {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      doc.appendChild(((DefaultStructuredPropertyAccess) access).toElement(doc));
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      t.transform(new DOMSource(doc), new StreamResult(file));
    } catch (Exception e) {
      throw e instanceof IOException ? (IOException) e : new IOException(e);
    }
  }

  private Element toElement(Document doc) {
    Element element = doc.createElement(mName);
    for (Map.Entry<String, String> e : mProperties.entrySet()) {
      element.setAttribute(e.getKey(), e.getValue());
    }
    for (DefaultStructuredPropertyAccess child : mChildren) {
      element.appendChild(child.toElement(doc));
    }
    return element;
  }
}
