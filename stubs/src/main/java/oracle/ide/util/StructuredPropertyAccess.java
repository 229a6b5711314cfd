/* Stand-in for the host IDE's structured property access (oracle.ide.util), written from this project's calls: a named
   node with string properties and child nodes. */
package oracle.ide.util;

import java.util.Iterator;

public interface StructuredPropertyAccess {
  String getProperty(String name, String defaultValue);

  void setProperty(String name, String value);

  int getIntegerProperty(String name, int defaultValue);

  void setIntegerProperty(String name, int value);

  /** The names of the properties. */
  Iterator getProperties();

  StructuredPropertyAccess getChildNode(String name);

  Iterator getChildNodes(String name);

  void appendChild(StructuredPropertyAccess child);

  void removeChild(StructuredPropertyAccess child);
}
