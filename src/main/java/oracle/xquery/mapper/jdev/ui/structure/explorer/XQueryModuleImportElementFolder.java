/*
 * Explorer folder of library module imports under a localized heading, with an icon loaded from
 * the class path through the class loader.
 */
package oracle.xquery.mapper.jdev.ui.structure.explorer;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import oracle.jdevimpl.java.explorer.FolderElement;
import oracle.jdevimpl.java.explorer.LeafElement;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.model.prologElements.IModuleImport;

public class XQueryModuleImportElementFolder extends FolderElement {
    public static final String MODULE_IMPORT = I18NXQueryUtils.getResource("library.modules");
    public static final String MODULE_IMPORT_ICON = "oracle/xquery/mapper/jdev/ui/gallery/xquery_lib_16x16_books.png";

    public XQueryModuleImportElementFolder(List<IModuleImport> imports, URL baseUrl) {
        setDisplayText(MODULE_IMPORT);
        setTooltipText(MODULE_IMPORT);
        setIcon(new ImageIcon(getClass().getClassLoader().getResource(MODULE_IMPORT_ICON)));
        List<LeafElement> childList = new ArrayList<LeafElement>();
        // Each import adds one leaf per location string, and all of those leaves share the same
        // import and so the same source offsets. An import with two locations gives two leaves;
        // one with none gives no leaf. Each location string is resolved with the query file's URL
        // as base.
        for (IModuleImport aImport : imports) {
            for (String path : aImport.getLocations()) {
                URL location = CommonUtils.urlFromString(path, baseUrl);
                XQueryExplorerPrologElement structureElement = new XQueryImportElement(aImport, location);
                ((List) childList).add(structureElement);
            }
        }
        setChildren(childList);
    }

    @Override
    public String getToolTipText() {
        return MODULE_IMPORT;
    }
}
