/* Stand-in for the host IDE's dependency model (oracle.ide.dependency), written from this project's calls. */
package oracle.ide.dependency;

/**
 * A declaration known by an id (e.g. "url:" followed by a file URL).
 */
public abstract class IdDeclaration implements Declaration {
  private final String m_id;

  public IdDeclaration(String id) {
    m_id = id;
  }

  public String getDeclarationId() {
    return m_id;
  }
}
