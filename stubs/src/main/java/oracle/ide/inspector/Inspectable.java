/* Stand-in for the host IDE's property inspector (oracle.ide.inspector.Inspectable), written from this project's calls. */
package oracle.ide.inspector;

import oracle.bali.inspector.PropertyModel;

/**
 * What the inspector shows for a selection.
 */
public interface Inspectable {
  Object getTarget();

  PropertyModel getPropertyModel();
}
