/* Stand-in for the host IDE's search field (oracle.javatools.ui.search.SearchListener), written from this project's calls. */
package oracle.javatools.ui.search;

/**
 * Told when a search field asks for a search.
 */
public interface SearchListener {
  void searchPerformed(SearchEvent event);

  void searchCategoryChanged(SearchEvent event);
}
