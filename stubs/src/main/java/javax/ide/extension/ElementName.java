/* Stand-in for the host IDE's extension element name (javax.ide.extension.ElementName), written from this project's calls. */
package javax.ide.extension;

/**
 * Names an element of the extension manifest: a namespace URI and a local name.
 */
public final class ElementName {
  private final String m_namespaceURI;
  private final String m_localName;

  public ElementName(String namespaceURI, String localName) {
    m_namespaceURI = namespaceURI == null ? "" : namespaceURI;
    m_localName = localName;
  }

  public String getNamespaceURI() {
    return m_namespaceURI;
  }

  public String getLocalName() {
    return m_localName;
  }

  public boolean equals(Object o) {
    return o instanceof ElementName && m_namespaceURI.equals(((ElementName)o).m_namespaceURI)
        && m_localName.equals(((ElementName)o).m_localName);
  }

  public int hashCode() {
    return m_namespaceURI.hashCode() * 31 + m_localName.hashCode();
  }

  public String toString() {
    return "{" + m_namespaceURI + "}" + m_localName;
  }
}
