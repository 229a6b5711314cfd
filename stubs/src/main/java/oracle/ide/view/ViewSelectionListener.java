/* Stand-in for the host IDE's views (oracle.ide.view.ViewSelectionListener), written from this project's calls. */
package oracle.ide.view;

/**
 * Told when the selection of a view changes.
 */
public interface ViewSelectionListener {
  void viewSelectionChanged(ViewSelectionEvent e);
}
