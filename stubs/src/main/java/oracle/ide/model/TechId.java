/* Stand-in for the host IDE's technology id (oracle.ide.model), written from this project's calls. */
package oracle.ide.model;

public final class TechId {
  private final String mKey;

  TechId(String key) {
    mKey = key;
  }

  public String toString() {
    return mKey;
  }
}
