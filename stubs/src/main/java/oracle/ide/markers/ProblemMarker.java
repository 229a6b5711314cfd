/* Stand-in for the host IDE's problem markers (oracle.ide.markers.ProblemMarker), written from this project's calls. */
package oracle.ide.markers;

/**
 * A marker for a problem of some severity.
 */
public interface ProblemMarker extends Marker {

  public enum Severity {
    ERROR(2), WARNING(1), INFO(0);

    public final int value;

    Severity(int value) {
      this.value = value;
    }
  }
}
