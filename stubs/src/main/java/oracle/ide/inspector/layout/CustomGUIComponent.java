/* Stand-in for the host IDE's inspector custom editor (oracle.ide.inspector.layout.CustomGUIComponent), written from this project's calls. */
package oracle.ide.inspector.layout;

import javax.ide.view.GUIPanel;

import oracle.bali.inspector.PropertyModel;

/**
 * A component the inspector shows in place of its property table: it is initialized from the
 * property model, updated when the model changes and applied on commit.
 */
public abstract class CustomGUIComponent {
  public CustomGUIComponent() {
  }

  public abstract GUIPanel getGUIPanel();

  public abstract void onInitialize(PropertyModel propertyModel);

  public abstract void onApply(PropertyModel propertyModel);

  public void onUpdate(PropertyModel propertyModel) {
  }
}
