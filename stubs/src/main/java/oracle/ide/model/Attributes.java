/* Stand-in for the host IDE's attribute flags of an element (oracle.ide.model), written from this project's calls. */
package oracle.ide.model;

import java.util.BitSet;

public class Attributes {
  private final BitSet mBits = new BitSet();

  public synchronized void set(int attribute) {
    mBits.set(attribute);
  }

  public synchronized boolean isSet(int attribute) {
    return mBits.get(attribute);
  }
}
