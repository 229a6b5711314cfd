/* Stand-in for the host IDE's preferences (oracle.ide.config), written from this project's calls: one store in memory. */
package oracle.ide.config;

import oracle.javatools.data.HashStructure;
import oracle.javatools.data.PropertyStorage;

public class Preferences implements PropertyStorage {
  private static final Preferences sPreferences = new Preferences();
  private final HashStructure mProperties = new HashStructure();

  public static Preferences getPreferences() {
    return sPreferences;
  }

  public HashStructure getProperties() {
    return mProperties;
  }
}
