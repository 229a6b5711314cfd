/* Stand-in for the host IDE's technology scope of a project (oracle.ide.model), written from this project's calls. */
package oracle.ide.model;

import java.util.HashSet;
import java.util.Set;

public class TechnologyScope {
  private final Set<TechId> mIds = new HashSet<TechId>();

  public synchronized boolean contains(TechId id) {
    return mIds.contains(id);
  }

  public synchronized void add(TechId id) {
    mIds.add(id);
  }
}
