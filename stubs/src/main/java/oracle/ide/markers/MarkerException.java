/* Stand-in for the host IDE's problem markers (oracle.ide.markers.MarkerException), written from this project's calls. */
package oracle.ide.markers;

/**
 * A marker could not be created, added or removed.
 */
public class MarkerException extends Exception {
  public MarkerException(String message, Throwable cause) {
    super(message, cause);
  }
}
