/*
 * Explorer folder of XML schema and WSDL imports under a localized heading, with the schema icon.
 */
package oracle.xquery.mapper.jdev.ui.structure.explorer;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import oracle.jdevimpl.java.explorer.FolderElement;
import oracle.jdevimpl.java.explorer.LeafElement;
import oracle.jdevimpl.xml.schema.resource.XmlSchemaImageConstants;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.model.prologElements.ISchemaImport;

public class XQuerySchemaImportElementFolder extends FolderElement {
    public static final String SCHEMA_IMPORT = I18NXQueryUtils.getResource("xml.schemas.wsdls");

    public XQuerySchemaImportElementFolder(List<ISchemaImport> imports, URL baseUrl) {
        setDisplayText(SCHEMA_IMPORT);
        setTooltipText(SCHEMA_IMPORT);
        setIcon(XmlSchemaImageConstants.getIcon("images/xmlSchema.png"));
        List<LeafElement> childList = new ArrayList<LeafElement>();
        // As in the module import folder, each import yields one XQueryImportElement per location
        // string, resolved against the query file's URL. An import with no location adds no leaf,
        // and several locations give several leaves that share one import.
        for (ISchemaImport aImport : imports) {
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
        return SCHEMA_IMPORT;
    }
}
