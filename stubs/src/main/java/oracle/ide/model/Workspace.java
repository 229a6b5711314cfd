/* Stand-in for the host IDE's workspace (oracle.ide.model), written from this project's calls. */
package oracle.ide.model;

public class Workspace {
  private Project mActiveProject;

  public Project getActiveProject() {
    return mActiveProject;
  }

  public void setActiveProject(Project project) {
    mActiveProject = project;
  }
}
