/* Stand-in for the host IDE's inspector search (oracle.ide.inspector.find.SearchableContainer), written from this project's calls. */
package oracle.ide.inspector.find;

/**
 * An inspector component in which the inspector's find field searches.
 */
public interface SearchableContainer {
  boolean findText(String searchText, boolean searchForward, boolean searchRepeat);
}
