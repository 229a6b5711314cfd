/* Stand-in for the host IDE's refactoring framework (oracle.jdeveloper.refactoring), written from this project's calls. */
package oracle.jdeveloper.refactoring.criteria;

import oracle.ide.Context;

/**
 * What a refactoring searches for; the operation name selects the URL handlers that run it.
 */
public interface SearchCriteria {
  Context getContext();

  String getOperationName();

  String getShortTitle();
}
