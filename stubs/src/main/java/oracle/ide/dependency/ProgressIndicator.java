/* Stand-in for the host IDE's dependency model (oracle.ide.dependency), written from this project's calls. */
package oracle.ide.dependency;

/**
 * Told about the progress of a long search.
 */
public interface ProgressIndicator {
}
