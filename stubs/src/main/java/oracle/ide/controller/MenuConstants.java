/* Stand-in for the host IDE's menu constants (oracle.ide.controller), written from this project's calls: section weights. */
package oracle.ide.controller;

public interface MenuConstants {
  float SECTION_SEARCH_CTXT_MENU = 6.0f;
}
