/* Stand-in for the host IDE's XML grammar element definition (oracle.bali.xml.grammar.ElementDef), written from this project's calls. */
package oracle.bali.xml.grammar;

/**
 * A global element declared by a grammar (schema).
 */
public class ElementDef {
  private final String m_name;

  public ElementDef(String name) {
    m_name = name;
  }

  public String getName() {
    return m_name;
  }
}
