/* Stand-in for the host IDE's property inspector group (oracle.bali.inspector.PropertyGroup), written from this project's calls. */
package oracle.bali.inspector;

import java.util.Locale;

/**
 * A named group of properties in the inspector.
 */
public interface PropertyGroup {
  String getName(Locale locale);
}
