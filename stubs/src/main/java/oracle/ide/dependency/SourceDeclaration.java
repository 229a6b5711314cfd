/* Stand-in for the host IDE's dependency model (oracle.ide.dependency), written from this project's calls. */
package oracle.ide.dependency;

/**
 * A declaration at a range of a source file.
 */
public interface SourceDeclaration extends Declaration {
  int getStartOffset();

  int getEndOffset();
}
