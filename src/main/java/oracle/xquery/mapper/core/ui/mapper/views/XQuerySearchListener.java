/*
 * Turns search-field events into calls on an ISearchHandler. The search runs again only when the
 * text differs from the last search. Each event then moves to the next or previous match, and the
 * field shows a failure when non-empty text matches nothing.
 */
package oracle.xquery.mapper.core.ui.mapper.views;

import oracle.javatools.ui.search.SearchEvent;
import oracle.javatools.ui.search.SearchField;
import oracle.javatools.ui.search.SearchListener;

public class XQuerySearchListener implements SearchListener
{

  public XQuerySearchListener(ISearchHandler searchHandler, SearchField searchField)
  {
    this.searchHandler = searchHandler;
    this.searchField = searchField;
  }
  
  public void searchPerformed(SearchEvent searchEvent)
  {
    // Any direction other than forward is treated as a step to the previous match.
    boolean next = (searchEvent.getDirection() == SearchEvent.Direction.FORWARD);
    String searchText = searchEvent.getSearchText();
    search(next, searchText);
  }
  
  public void searchCategoryChanged(SearchEvent searchEvent)
  {
  }
  
  private void search(boolean next, String searchText)
  {
    //If first search or search text changed, do a search first
    if (!searchText.equals(searchHandler.getLastSearchText()))
    {
      searchHandler.doSearch(searchText);
    }
    
    if (next)
    {
      //Reveal the next match
      searchHandler.revealNextMatch();
    }
    else
    {
      //Reveal the previous match
      searchHandler.revealPrevMatch();
    }
  
    //If no matches show search failed
    boolean noMatches = searchHandler.getMatchedCount() <= 0;
    // Empty text with no matches is not shown as a failure.
    if (noMatches && searchText.length() > 0)
    {
      searchField.showSearchFailed();
    }
  }
  
  private ISearchHandler searchHandler;
  private SearchField searchField;
  
  public interface ISearchHandler
  {
    void clearSearch();
    int doSearch(String string);
    String getLastSearchText();
    int getMatchedCount();    
    int revealPrevMatch();
    int revealNextMatch();
  }
}
