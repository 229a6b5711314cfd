/* Stand-in for the host IDE's XML schema model lookups (oracle.jdevimpl.xml.schema.ModelManager), written from this project's calls. */
package oracle.jdevimpl.xml.schema;

import javax.xml.namespace.QName;

import oracle.jdeveloper.xml.schema.dependency.NamedDeclaration;

/**
 * Finds declarations in schema models. The stand-in's models hold no declarations, so nothing is
 * found (null).
 */
public class ModelManager {
  private ModelManager() {
  }

  public static NamedDeclaration getDeclFromQName(QName name, int kind, XmlSchemaModel model, Object arg1,
                                                  Object arg2, Object arg3) {
    return null;
  }
}
