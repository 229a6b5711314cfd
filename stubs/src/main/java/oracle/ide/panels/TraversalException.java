/* Stand-in for the host IDE's preference panels (oracle.ide.panels.TraversalException), written from this project's calls. */
package oracle.ide.panels;

/**
 * Thrown by a panel to keep the user on it (the message says why).
 */
public class TraversalException extends Exception {
  public TraversalException(String message) {
    super(message);
  }
}
