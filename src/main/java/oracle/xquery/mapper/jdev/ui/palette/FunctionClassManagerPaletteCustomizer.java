/*
 * Builds XQuery function palette pages from the function groups that FunctionClassManager reports
 * for the context. getCustomPalettePages sorts the group names and turns each group into a palette
 * group with a single section of items. All of these groups go on one shared functions page,
 * except the OSB functions group, which becomes a page of its own. Each item's description is HTML
 * made from the function's long description with its parameters filled in. No user-defined
 * function groups are supplied, and customizePages leaves the pages as they are.
 */
package oracle.xquery.mapper.jdev.ui.palette;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.ide.Context;
import oracle.ide.palette2.DefaultPaletteGroup;
import oracle.ide.palette2.DefaultPalettePage;
import oracle.ide.palette2.DefaultPaletteSection;
import oracle.ide.palette2.PaletteGroup;
import oracle.ide.palette2.PalettePage;
import oracle.tip.tools.ide.common.resource.MessageBundleUtil;
import oracle.tip.tools.ide.common.xpath.function.FunctionClass;
import oracle.tip.tools.ide.common.xpath.function.FunctionClassManager;
import oracle.xquery.I18NXQueryUtils;

/**
 * The IXQueryPalettePageCustomizer implementation that provides xquery mapper functions through the function class manager
 */
public class FunctionClassManagerPaletteCustomizer implements IXQueryPalettePageCustomizer {
    /**
     * Resolved from the message bundle once, when the class loads; a group whose name equals this
     * string gets its own page.
     */
    public static final String OSB_FUNCTION_PALETTE_PAGE_NAME = MessageBundleUtil.getString("OSB_FUNCTIONS");
    
  public FunctionClassManagerPaletteCustomizer() {
  }
  
  /* 
   * Creates one PalettePage holding a group for each function group; the OSB functions group gets its own page.
   */
  @Override
  public List<PalettePage> getCustomPalettePages(Context context) {
      ArrayList<PalettePage> pages = new ArrayList<PalettePage>();
      // The shared page collects every group other than the OSB one; XQueryPalettePage splits the
      // semicolon strings into lists.
      XQueryPalettePage page = new XQueryPalettePage("oracle.xquery.jdeveloper.ui.palette.XQueryXPath20",
                              I18NXQueryUtils.getResource("xquery.functions"),
                              "",       // description
                              "",       // icon
                              "java",   // type
                              "ds;java;txt",  // showForTypes
                              "DataServiceIntegratorTechnology;Java");    // technologyScope

      HashMap<String, List<FunctionClass>> functionMap = new FunctionClassManager(context).getXQueryMapperFunctionPageMap();
      new FunctionClassManager(context).getXQueryMapperFunctionPageMap();

        Set<String> groups = functionMap.keySet();

        List<String> groupNames = new ArrayList<String>(groups);
        // Sorting puts the groups on the shared page in alphabetical order, whatever order the map
        // iterates in.
        Collections.sort(groupNames);
        for(Iterator it = groupNames.iterator(); it.hasNext(); ) {
            String groupName = (String)it.next();
            if (groupName.equals(OSB_FUNCTION_PALETTE_PAGE_NAME)) {
                pages.add(createPalettePage(groupName, functionMap.get(groupName)));
            } else {
                PaletteGroup group = createPaletteGroup(groupName, functionMap.get(groupName));
                page.addGroup(group);
            }
	}
        
        // The shared page is added last, so an OSB page, when present, comes before it in the
        // returned list; with an empty map the list holds only the empty shared page.
        pages.add(page);
        
        return pages;
  }
  /*
   * Creates one PalettePage from a group function
   */
  private DefaultPalettePage createPalettePage(String palettePageName,
                                               List<FunctionClass> functions) {
    // The page id is the package prefix followed by the group name, and the page holds exactly one
    // group of the same name.
    XQueryPalettePage page = new XQueryPalettePage("oracle.xquery.mapper.jdev.ui.palette." +
                                                    palettePageName, palettePageName,
                                                    "", // description
                                                    "",     // icon
                                                    "java", // type
                                                    "ds;java;txt", // showForTypes
                                                    "DataServiceIntegratorTechnology;Java");    // technologyScope

      // add a group to the page

      PaletteGroup group = createPaletteGroup(palettePageName, functions);

      page.addGroup(group);
      return page;
  }

  /**
   * Creates and populates a <tt>PaletteGroup</tt> with a single section
   * containing a <tt>PaletteItem</tt> for each function.
   *
   * @return A fully-populated <tt>PaletteGroup</tt>.
   */
  private PaletteGroup createPaletteGroup(String paletteGroupName, 
                                          List<FunctionClass> functions) {
    DefaultPaletteGroup group = new DefaultPaletteGroup(paletteGroupName, null, null, "java");
    // add one section

    DefaultPaletteSection section = new DefaultPaletteSection(null, null);
    group.addSection(section);

    // add items to the section

    for(FunctionClass f: functions) {
        String desc = "<html><b>";
        // The first line becomes a bold heading followed by a thin rule, and the remaining
        // newlines become line breaks, so f(a)\nReturns a turns into <html><b>f(a)</b><hr size="1"
        // noshade><br>Returns a.
        desc = desc + f.getLongDescription().replaceFirst("\n", "</b><hr size=\"1\" noshade><br>");
        desc = desc.replaceAll("\n", "<br>");
        // The HTML then serves as a MessageFormat pattern: placeholders such as {0} are filled
        // from the arguments below, and single quotes in the text follow MessageFormat quoting
        // rules.
        MessageFormat fmt = new MessageFormat(desc);
        // XML Schema functions pass their own name as the only argument, so {0} becomes string for
        // the string function; other functions fill placeholders from their parameter array.
        if (f.getNamespace().equals("http://www.w3.org/2001/XMLSchema")) {
            desc = fmt.format(new String[] {f.getName()});
        } else {
            desc = fmt.format(f.getParamArray());
        }
        // The id is the namespace and the name joined with no separator, and the FunctionClass
        // itself is passed as the item's drag data hint.
        XQueryPaletteItem item = new XQueryPaletteItem(f.getNamespace() + f.getName(), // id
                                              Integer.toString(f.getProvider()),              // provider
                                              f.getName(),  // name
                                              desc,         // description
                                              f.getIcon (), // icon
                                              "java",       // type
                                              f);
        section.addItem(item);
    }

    return group;
  }

    @Override
    public List<DefaultPaletteGroup> getUserDefinedFunctionPaletteItems(Context context) {
        // No user-defined function groups are supplied; the result is null rather than an empty
        // list.
        return null;
    }

    @Override
    public void customizePages(Context context, List<PalettePage> palettePages) {
    }
}
