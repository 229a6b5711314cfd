/* Stand-in for the host IDE's inspector custom editor (oracle.ide.inspector.layout.CustomGUIComponent), written from this project's calls. */
package oracle.ide.inspector.layout;

import javax.ide.view.GUIPanel;

import oracle.bali.inspector.PropertyModel;

/**
 * A component the inspector shows in place of its property table: it is initialized from the
 * property model, updated when the model is shown again and applied when the inspector leaves the
 * model, if it applies on a lost focus.
 */
public abstract class CustomGUIComponent {
  public CustomGUIComponent() {
  }

  public abstract GUIPanel getGUIPanel();

  public abstract void onInitialize(PropertyModel propertyModel);

  public abstract void onApply(PropertyModel propertyModel);

  public void onUpdate(PropertyModel propertyModel) {
  }

  /** Whether the inspector applies the component when it loses the focus (leaves its model). */
  public boolean shouldApplyOnLostFocus() {
    return true;
  }
}
