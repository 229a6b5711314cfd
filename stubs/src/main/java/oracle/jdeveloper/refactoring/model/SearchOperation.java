/* Stand-in for the host IDE's refactoring framework (oracle.jdeveloper.refactoring), written from this project's calls. */
package oracle.jdeveloper.refactoring.model;

import oracle.jdeveloper.refactoring.criteria.SearchCriteria;

/**
 * One run of a refactoring, for its criteria.
 */
public class SearchOperation {
  private final SearchCriteria m_criteria;

  public SearchOperation(SearchCriteria criteria) {
    m_criteria = criteria;
  }

  public SearchCriteria getCriteria() {
    return m_criteria;
  }
}
