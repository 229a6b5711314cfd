/* Stand-in for the host IDE's refactoring framework (oracle.jdeveloper.refactoring), written from this project's calls. */
package oracle.jdeveloper.refactoring.criteria;

import oracle.ide.Context;

/**
 * Search criteria made in an IDE context.
 */
public abstract class AbstractSearchCriteria implements SearchCriteria {
  private final Context m_context;

  public AbstractSearchCriteria(Context context) {
    m_context = context;
  }

  public Context getContext() {
    return m_context;
  }
}
