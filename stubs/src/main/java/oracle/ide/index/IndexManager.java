/* Stand-in for the host IDE's file index (oracle.ide.index.IndexManager), written from this project's calls. */
package oracle.ide.index;

import oracle.ide.model.Project;
import oracle.ide.model.Workspace;

/**
 * Gives the file index of a project.
 */
public class IndexManager {
  private static final IndexManager s_manager = new IndexManager();

  public static IndexManager getIndexManager() {
    return s_manager;
  }

  public Index getIndex(Workspace workspace, Project project) {
    return new Index(project);
  }
}
