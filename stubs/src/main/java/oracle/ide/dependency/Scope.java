/* Stand-in for the host IDE's dependency model (oracle.ide.dependency), written from this project's calls. */
package oracle.ide.dependency;

import java.util.Arrays;
import java.util.List;

import oracle.ide.model.Project;

/**
 * The projects a search covers.
 */
public class Scope {
  private final List<Project> m_projects;

  public Scope(Project... projects) {
    m_projects = Arrays.asList(projects);
  }

  public List<Project> getProjects() {
    return m_projects;
  }
}
