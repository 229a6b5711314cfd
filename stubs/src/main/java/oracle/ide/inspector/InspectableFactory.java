/* Stand-in for the host IDE's property inspector (oracle.ide.inspector.InspectableFactory), written from this project's calls. */
package oracle.ide.inspector;

import oracle.ide.Context;

/**
 * Gives the inspectable for a context, or null.
 */
public interface InspectableFactory {
  Inspectable getInspectable(Context context);
}
