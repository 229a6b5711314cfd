/* Stand-in for the host IDE's dependency model (oracle.ide.dependency), written from this project's calls. */
package oracle.ide.dependency;

/**
 * A reference to a declaration known by an id.
 */
public abstract class IdReference implements Reference {
  public IdReference() {
  }
}
