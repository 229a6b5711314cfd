/* Stand-in for the host IDE's structure change event (oracle.javatools.data), written from this project's calls. */
package oracle.javatools.data;

import java.util.EventObject;

public class StructureChangeEvent extends EventObject {
  private final ChangeInfo[] mDetails;

  public StructureChangeEvent(HashStructure source, ChangeInfo[] details) {
    super(source);
    mDetails = details;
  }

  public ChangeInfo[] getChangeDetails() {
    return mDetails;
  }
}
