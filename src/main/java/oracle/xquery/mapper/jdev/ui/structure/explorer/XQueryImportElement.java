/*
 * Explorer leaf for one import location. The label is the file name of the location URL and the
 * tooltip is its full platform path, while the source offsets come from the import in the prolog.
 */
package oracle.xquery.mapper.jdev.ui.structure.explorer;

import java.net.URL;

import oracle.ide.net.URLFileSystem;
import oracle.xquery.mapper.core.model.prologElements.IAbstractImport;

public class XQueryImportElement extends XQueryExplorerPrologElement {

    private URL location;

    public XQueryImportElement(IAbstractImport element, URL location) {
        super(element);
        this.location = location;
    }

    @Override
    public String getShortLabel() {
        return URLFileSystem.getFileName(location);
    }


    @Override
    public String getToolTipText() {
        return URLFileSystem.getPlatformPathName(location);
    }
}
