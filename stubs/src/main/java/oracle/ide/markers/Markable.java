/* Stand-in for the host IDE's problem markers (oracle.ide.markers.Markable), written from this project's calls. */
package oracle.ide.markers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.ide.model.Locatable;

/**
 * Something that carries markers (a file node).
 */
public interface Markable {
  void addMarkers(Marker[] markers) throws MarkerException;

  void removeMarkers() throws MarkerException;

  List<Marker> getMarkers();

  /**
   * Gives the markable of a locatable; the markers are kept here, one list per locatable.
   */
  public static final class Adapter {
    private static final Map<Locatable, Markable> s_markables = new LinkedHashMap<Locatable, Markable>();

    private Adapter() {
    }

    public static synchronized Markable adapt(Locatable locatable) {
      Markable markable = s_markables.get(locatable);
      if (markable == null) {
        final List<Marker> list = new ArrayList<Marker>();
        markable = new Markable() {
          public void addMarkers(Marker[] markers) {
            list.addAll(Arrays.asList(markers));
          }

          public void removeMarkers() {
            list.clear();
          }

          public List<Marker> getMarkers() {
            return list;
          }
        };
        s_markables.put(locatable, markable);
      }
      return markable;
    }

    /** Every markable handed out, by locatable. */
    public static synchronized Map<Locatable, Markable> getAll() {
      return new LinkedHashMap<Locatable, Markable>(s_markables);
    }
  }
}
