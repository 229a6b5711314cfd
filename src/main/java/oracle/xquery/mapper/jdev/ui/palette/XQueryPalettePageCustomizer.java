/*
 * Builds palette content for user-defined XQuery functions. When the context node is an
 * IXQueryModelProvider, it reads the modules from the context's FunctionList and puts the first
 * module's functions into an unnamed main section. Every other module that has at least one
 * function gets its own section, sorted by module name. All sections go into one group, which is
 * returned in a list; for any other node the list is empty. The other two hook methods add no
 * pages and change none.
 */
package oracle.xquery.mapper.jdev.ui.palette;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.ide.Context;
import oracle.ide.palette2.DefaultPaletteGroup;
import oracle.ide.palette2.DefaultPaletteSection;
import oracle.ide.palette2.PalettePage;
import oracle.xquery.mapper.jdev.model.IXQueryModelProvider;
import oracle.xquery.mapper.jdev.ui.functionlist.FunctionItem;
import oracle.xquery.mapper.jdev.ui.functionlist.FunctionList;

/**
 * Default implementation of oracle.xquery.mapper.jdev.ui.palette.
 * IXQueryPalettePageCustomizer interface.
 * A user can extend and replace this implementation using the
 * oracle.xquery.mapper.jdev.ui.palette.customhook.XQueryPalettePageHook
 * extension hook.
 */
public class XQueryPalettePageCustomizer implements IXQueryPalettePageCustomizer {

    public XQueryPalettePageCustomizer() {
    }

    /**
     * Returns null, and XQueryPalettePages.setContext skips a null or empty result, so this
     * customizer contributes no pages of its own.
     */
    public List<PalettePage> getCustomPalettePages(Context context) {
        return null;
    }

    public List<DefaultPaletteGroup> getUserDefinedFunctionPaletteItems(Context context) {
        // Don't crash if mapper is not supported.
        List<DefaultPaletteGroup> groups = new ArrayList<DefaultPaletteGroup>();
        // Only model-provider nodes get a group; any other node gets the empty list, so callers
        // can add the result without a null check.
        if (context.getNode() instanceof IXQueryModelProvider) {
            FunctionList functionList = FunctionList.getFunctionsList(context);
            // A missing function list counts as no modules, which yields a main group holding only
            // the empty main section.
            List<FunctionList.Module> modules =
                functionList == null ? Collections.<FunctionList.Module>emptyList() : functionList.getAllModules();

            final DefaultPaletteGroup mainGroup =
                    new XQueryPaletteGroup("Main Group", "Main User Defined Functions Group", null, null);
            final XQueryPaletteSection mainSection =
                    new XQueryPaletteSection(null, "MainXQueryUserDefinedFunctionsSection");
            mainGroup.addSection(mainSection);
            if (!modules.isEmpty()) {
                // The first module is taken out of the list so that the later loop builds sections
                // only for the rest; this must happen before the sections array is sized from
                // modules.size().
                final FunctionList.Module mainModule = modules.remove(0);
                for (FunctionItem function : mainModule.getFunctionItems()) {
                    final String functionName = function.toString();
                    // Each item uses the function's string form for its id, name and tip, and
                    // carries the FunctionItem itself. The arguments follow the order used in
                    // XQueryPalettePages.setContext, where the provider id comes second.
                    XQueryPaletteItem item =
                        new XQueryPaletteItem(functionName,
                                              XQueryPalettePages.class.getName(),
                                              functionName,
                                              functionName,
                                              oracle.tip.tools.ide.common.utils.ImageLoader.getImageIconByFile("oracle/tip/tools/ide/common/resource/image/function20.png"),
                                              XQueryPalettePages.TYPE_JAVA,
                                              function);
                    mainSection.addItem(item);
                }
            }

            // Pairs a module with its display name and a section id built from its URL, so modules
            // can be sorted by name before sections are made; for URL u the id is
            // LibraryModuleUserDefinedFunctions(u).
            class Section implements Comparable<Section> {
                FunctionList.Module module;
                String name;
                String id;

                Section(FunctionList.Module module) {
                    this.module = module;
                    this.name = module.getName();
                    this.id = "LibraryModuleUserDefinedFunctions(" + module.getURL() + ")";
                }

                /**
                 * Puts null names first, then orders by case-insensitive name and breaks ties
                 * case-sensitively, so "ABC" sorts before "abc" because 'A' precedes 'a'.
                 */
                public int compareTo(Section that) {
                    // Reference-equal names, including two nulls, count as equal.
                    if (this.name == that.name) {
                        return 0;
                    }
                    if (this.name == null) {
                        return -1;
                    }
                    if (that.name == null) {
                        return 1;
                    }
                    int cmp = this.name.compareToIgnoreCase(that.name);
                    return (cmp != 0) ? cmp : this.name.compareTo(that.name);
                }
            }

            Section[] sections = new Section[modules.size()];
            for (int i = 0; i < modules.size(); ++i) {
                sections[i] = new Section(modules.get(i));
            }

            // The wrappers are sorted, not the modules, so section order does not depend on the
            // order in which the function list reports modules.
            Arrays.sort(sections);

            for (Section section : sections) {
                List<FunctionItem> functions = section.module.getFunctionItems();
                // Modules without functions get no section, so empty libraries never appear as
                // empty headings.
                if (!functions.isEmpty()) {
                    final DefaultPaletteSection librarySection =
                            new XQueryPaletteSection(section.name, section.id);
                    
                    for (FunctionItem function : functions) {
                        final String functionName = function.toString();
                        XQueryPaletteItem item =
                            new XQueryPaletteItem(functionName,
                                                  XQueryPalettePages.class.getName(),
                                                  functionName,
                                                  functionName,
                                                  oracle.tip.tools.ide.common.utils.ImageLoader.getImageIconByFile("oracle/tip/tools/ide/common/resource/image/function20.png"),
                                                  XQueryPalettePages.TYPE_JAVA,
                                                  function);
                        librarySection.addItem(item);
                    }
                    
                    mainGroup.addSection(librarySection);
                }
            }
            // A single group is added whenever the node qualifies, even when there are no modules.
            groups.add(mainGroup);
        }
        return groups;
    }

    /**
     * Leaves the assembled page list unchanged.
     */
    public void customizePages(Context context, List<PalettePage> palettePages) {
    }
}
