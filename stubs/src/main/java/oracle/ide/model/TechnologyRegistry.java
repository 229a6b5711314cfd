/* Stand-in for the host IDE's technology registry (oracle.ide.model), written from this project's calls. One TechId per key. */
package oracle.ide.model;

import java.util.HashMap;
import java.util.Map;

public class TechnologyRegistry {
  private static final TechnologyRegistry sInstance = new TechnologyRegistry();
  private final Map<String, TechId> mIds = new HashMap<String, TechId>();

  public static TechnologyRegistry getInstance() {
    return sInstance;
  }

  public synchronized TechId getTechId(String key) {
    TechId id = mIds.get(key);
    if (id == null) {
      id = new TechId(key);
      mIds.put(key, id);
    }
    return id;
  }
}
