/* Stand-in for the host IDE's XML schema icons (oracle.jdevimpl.xml.schema.resource.XmlSchemaImageConstants), written from this project's calls. */
package oracle.jdevimpl.xml.schema.resource;

import javax.swing.Icon;

import oracle.javatools.icons.OracleIcons;

/**
 * Schema icons by path; blank placeholders like the other icons.
 */
public class XmlSchemaImageConstants {
  private XmlSchemaImageConstants() {
  }

  public static Icon getIcon(String path) {
    return OracleIcons.getIcon(path);
  }
}
