/* Stand-in for the host IDE's context (oracle.ide), written from this project's calls: what an action or view works on
   (node, project, workspace, view, selection) and named properties. */
package oracle.ide;

import java.util.HashMap;
import java.util.Map;

import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.ide.view.View;

public class Context {
  private Node mNode;
  private Project mProject;
  private Workspace mWorkspace;
  private View mView;
  private Element[] mSelection;
  private final Map<String, Object> mProperties = new HashMap<String, Object>();

  public Context() {
  }

  public Context(Node node) {
    mNode = node;
  }

  /** A context of the node in the active workspace and project. */
  public static Context newIdeContext(Node node) {
    Context context = new Context(node);
    context.setWorkspace(Ide.getActiveWorkspace());
    context.setProject(context.getWorkspace().getActiveProject());
    return context;
  }

  public Node getNode() {
    return mNode;
  }

  public void setNode(Node node) {
    mNode = node;
  }

  public Project getProject() {
    return mProject;
  }

  public void setProject(Project project) {
    mProject = project;
  }

  public Workspace getWorkspace() {
    return mWorkspace;
  }

  public void setWorkspace(Workspace workspace) {
    mWorkspace = workspace;
  }

  public View getView() {
    return mView;
  }

  public void setView(View view) {
    mView = view;
  }

  public Element[] getSelection() {
    return mSelection;
  }

  public void setSelection(Element[] selection) {
    mSelection = selection;
  }

  /** The first selected element, or the node when nothing is selected. */
  public Element getElement() {
    return mSelection != null && mSelection.length > 0 ? mSelection[0] : mNode;
  }

  public synchronized Object getProperty(String name) {
    return mProperties.get(name);
  }

  public synchronized void setProperty(String name, Object value) {
    mProperties.put(name, value);
  }

  public synchronized void removeProperty(String name) {
    mProperties.remove(name);
  }
}
