/* Stand-in for the host IDE's views (oracle.ide.view.ViewSelectionEvent), written from this project's calls. */
package oracle.ide.view;

import java.util.EventObject;

/**
 * The selection of a view changed.
 */
public class ViewSelectionEvent extends EventObject {
  public ViewSelectionEvent(View view) {
    super(view);
  }

  public View getView() {
    return (View)getSource();
  }
}
