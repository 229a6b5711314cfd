/* Stand-in for the host IDE's window layouts (oracle.ide.layout.PreferredLayoutEvent), written from this project's calls. */
package oracle.ide.layout;

import java.util.EventObject;

/**
 * Tells a preferred-layout listener about the layout being set up or activated.
 */
public class PreferredLayoutEvent extends EventObject {
  private final Layout m_layout;

  public PreferredLayoutEvent(Object source, Layout layout) {
    super(source);
    m_layout = layout;
  }

  public Layout getLayout() {
    return m_layout;
  }
}
