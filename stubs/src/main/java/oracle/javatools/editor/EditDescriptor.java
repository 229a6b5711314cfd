/* Stand-in for the host IDE's edit descriptor (oracle.javatools.editor), written from this project's calls: names a group of edits. */
package oracle.javatools.editor;

public class EditDescriptor {
  private final String mName;

  public EditDescriptor(String name) {
    mName = name;
  }

  public String getName() {
    return mName;
  }
}
