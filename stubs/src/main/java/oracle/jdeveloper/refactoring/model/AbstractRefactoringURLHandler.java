/* Stand-in for the host IDE's refactoring framework (oracle.jdeveloper.refactoring), written from this project's calls. */
package oracle.jdeveloper.refactoring.model;

import java.net.URL;
import java.util.Set;

import oracle.ide.model.Project;

/**
 * Runs one refactoring operation over files: which projects, which files, the usages in them,
 * and the changes made at the usages.
 */
public abstract class AbstractRefactoringURLHandler {
  public AbstractRefactoringURLHandler() {
  }

  public abstract Project[] getIncludedProjects(SearchOperation searchOperation, ProgressIndicator progressIndicator);

  public abstract Set<URL> chooseURLs(SearchOperation searchOperation, Project project,
                                      ProgressIndicator progressIndicator);

  public abstract UsageModel findUsages(SearchOperation searchOperation, Project project, URL[] urls,
                                        ProgressIndicator progressIndicator);

  public abstract boolean doChanges(SearchOperation searchOperation, UsageModel usageModel, Project project);
}
