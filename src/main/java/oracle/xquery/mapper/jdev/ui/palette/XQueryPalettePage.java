/*
 * Palette page whose constructor stores its id, type, name, description and icon, and splits the
 * semicolon-separated show-for types and technology scopes into lists kept as page data.
 */
package oracle.xquery.mapper.jdev.ui.palette;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import oracle.ide.palette2.DefaultPaletteGroup;
import oracle.ide.palette2.DefaultPalettePage;

public class XQueryPalettePage extends DefaultPalettePage {

  public XQueryPalettePage(String pageId, String pageName,
                           String pageDescription, String pageIcon,
                           String pageType, String pageShowForTypes,
                           String pageTechnologyScope) {
    super();
    setName(pageName);
    setDescription(pageDescription);
    setIcon(pageIcon);
    setData("pageId", pageId);
    setData("type", pageType);
    // break up the showForTypes
    List<String> showForTypes = new ArrayList<String>();
    // StringTokenizer skips empty tokens, so ds;java;txt gives [ds, java, txt], a;;b gives [a, b],
    // and an empty string gives an empty list.
    StringTokenizer tknTypes = new StringTokenizer(pageShowForTypes, ";");
    while (tknTypes.hasMoreTokens()) {
        String token = tknTypes.nextToken();
        showForTypes.add(token);
    }
    
    setData("showForTypes", showForTypes);
    // break up the technologyScope
    List<String> technologyScope = new ArrayList<String>();
    StringTokenizer tknScopes = new StringTokenizer(pageTechnologyScope, ";");
    while (tknScopes.hasMoreTokens()) {
        String token = tknScopes.nextToken();
        technologyScope.add(token);
    }
    
    setData("technologyScopes", technologyScope);

  }

  /**
   * Delegates to the superclass; Merge.merge calls it to clear a page before adding its groups
   * back.
   */
  @Override
  public void removeGroup(DefaultPaletteGroup group) {
    super.removeGroup(group);
  }

}
