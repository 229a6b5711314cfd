/* Stand-in for the host IDE's XML schema model lookups (oracle.jdevimpl.xml.schema.ModelManager), written from this project's calls. */
package oracle.jdevimpl.xml.schema;

import java.util.Arrays;

import javax.xml.namespace.QName;

import oracle.jdeveloper.xml.schema.dependency.NamedDeclaration;

import org.w3c.dom.Element;

/**
 * Finds declarations in schema models.
 */
public class ModelManager {
  private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";

  private ModelManager() {
  }

  /**
   * The global declaration of the name in the model's schema: an element for kind 1, an attribute
   * for kind 6, a simple or complex type otherwise; null if the schema has none.
   */
  public static NamedDeclaration getDeclFromQName(QName name, int kind, XmlSchemaModel model, Object arg1,
                                                  Object arg2, Object arg3) {
    org.w3c.dom.Document doc = model.getDocument();
    Element schema = doc == null ? null : doc.getDocumentElement();
    if (schema == null || !name.getNamespaceURI().equals(schema.getAttribute("targetNamespace"))) {
      return null;
    }
    String tags = kind == 1 ? "element" : kind == 6 ? "attribute" : "simpleType complexType";
    for (org.w3c.dom.Node n = schema.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (XSD_NS.equals(n.getNamespaceURI()) && Arrays.asList(tags.split(" ")).contains(n.getLocalName())
          && name.getLocalPart().equals(((Element)n).getAttribute("name"))) {
        final org.w3c.dom.Node declaration = n;
        return new NamedDeclaration() {
          public org.w3c.dom.Node getNode() {
            return declaration;
          }
        };
      }
    }
    return null;
  }
}
