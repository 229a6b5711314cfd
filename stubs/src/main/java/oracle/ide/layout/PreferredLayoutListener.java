/* Stand-in for the host IDE's window layouts (oracle.ide.layout.PreferredLayoutListener), written from this project's calls. */
package oracle.ide.layout;

/**
 * Told when an editor's preferred layout is first set up and when it becomes active.
 */
public interface PreferredLayoutListener {
  void onInitializeLayout(PreferredLayoutEvent e);

  void onPreferredLayoutActivate(PreferredLayoutEvent e);
}
