/* Stand-in for the host IDE's change info of a structure change (oracle.javatools.data), written from this project's calls. */
package oracle.javatools.data;

public class ChangeInfo {
  private final String mPropertyName;

  public ChangeInfo(String propertyName) {
    mPropertyName = propertyName;
  }

  public String getPropertyName() {
    return mPropertyName;
  }
}
