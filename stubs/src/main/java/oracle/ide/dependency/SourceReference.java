/* Stand-in for the host IDE's dependency model (oracle.ide.dependency), written from this project's calls. */
package oracle.ide.dependency;

/**
 * A reference at a range of a source file.
 */
public interface SourceReference extends Reference {
  int getStartOffset();

  int getEndOffset();
}
