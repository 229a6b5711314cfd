/* Stand-in for the host IDE's dependency model (oracle.ide.dependency), written from this project's calls. */
package oracle.ide.dependency;

import java.net.URL;

import oracle.ide.net.URLFactory;

/**
 * Declarations that are whole files: their id is "url:" followed by the file URL.
 */
public class URLDeclarationProvider {
  private static final String PREFIX = "url:";

  private URLDeclarationProvider() {
  }

  public static String getDeclarationId(URL url) {
    return PREFIX + url;
  }

  public static boolean isURLDeclaration(String id) {
    return id != null && id.startsWith(PREFIX);
  }

  public static URL getURL(String id) {
    return isURLDeclaration(id) && id.length() > PREFIX.length() ? URLFactory.newURL(id.substring(PREFIX.length())) : null;
  }
}
