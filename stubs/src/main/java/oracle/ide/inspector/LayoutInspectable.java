/* Stand-in for the host IDE's property inspector (oracle.ide.inspector.LayoutInspectable), written from this project's calls. */
package oracle.ide.inspector;

import java.awt.Component;
import java.beans.Customizer;

/**
 * An inspectable laid out by the inspector from its property model.
 */
public abstract class LayoutInspectable implements Inspectable {
  public LayoutInspectable() {
  }

  public Customizer getCustomizer() {
    return null;
  }

  public Component[] getAdditionalTabPages() {
    return new Component[0];
  }
}
