/* Stand-in for the host IDE's search field (oracle.javatools.ui.search.SearchEvent), written from this project's calls. */
package oracle.javatools.ui.search;

import java.util.EventObject;

/**
 * A search asked for in a search field: its text and direction.
 */
public class SearchEvent extends EventObject {
  public enum Direction {
    FORWARD, BACKWARD
  }

  private final String m_text;
  private final Direction m_direction;

  public SearchEvent(Object source, String text, Direction direction) {
    super(source);
    m_text = text;
    m_direction = direction;
  }

  public String getSearchText() {
    return m_text;
  }

  public Direction getDirection() {
    return m_direction;
  }
}
