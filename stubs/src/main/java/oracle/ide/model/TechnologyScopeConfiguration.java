/* Stand-in for the host IDE's technology scope configuration (oracle.ide.model), written from this project's calls. One per project. */
package oracle.ide.model;

import java.util.Map;
import java.util.WeakHashMap;

public class TechnologyScopeConfiguration {
  private static final Map<Project, TechnologyScopeConfiguration> sConfigs = new WeakHashMap<Project, TechnologyScopeConfiguration>();
  private final TechnologyScope mScope = new TechnologyScope();

  public static synchronized TechnologyScopeConfiguration getInstance(Project project) {
    TechnologyScopeConfiguration config = sConfigs.get(project);
    if (config == null) {
      config = new TechnologyScopeConfiguration();
      sConfigs.put(project, config);
    }
    return config;
  }

  public TechnologyScope getTechnologyScope() {
    return mScope;
  }
}
