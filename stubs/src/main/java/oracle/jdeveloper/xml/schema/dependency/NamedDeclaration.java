/* Stand-in for the host IDE's schema declaration (oracle.jdeveloper.xml.schema.dependency.NamedDeclaration), written from this project's calls. */
package oracle.jdeveloper.xml.schema.dependency;

/**
 * A named global declaration of a schema, with its DOM node.
 */
public interface NamedDeclaration {
  org.w3c.dom.Node getNode();
}
