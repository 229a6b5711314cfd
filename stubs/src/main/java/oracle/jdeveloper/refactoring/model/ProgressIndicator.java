/* Stand-in for the host IDE's refactoring framework (oracle.jdeveloper.refactoring), written from this project's calls. */
package oracle.jdeveloper.refactoring.model;

/**
 * Told about the progress of a refactoring search.
 */
public interface ProgressIndicator {
}
