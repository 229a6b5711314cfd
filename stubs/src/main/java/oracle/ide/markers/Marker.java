/* Stand-in for the host IDE's problem markers (oracle.ide.markers.Marker), written from this project's calls. */
package oracle.ide.markers;

import oracle.ide.Context;

/**
 * A mark on a file (a problem, a task ...), listed in the markers window.
 */
public interface Marker {

  /**
   * Creates markers of a given class (which has a public no-arg constructor).
   */
  public static final class Factory {
    private Factory() {
    }

    public static Marker newMarker(Class<? extends Marker> markerClass, Context context) throws MarkerException {
      try {
        return markerClass.getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        throw new MarkerException("Cannot create " + markerClass.getName(), e);
      }
    }
  }
}
