/*
 * Explorer folder that gathers the namespace bindings of the prolog under a localized namespaces
 * heading. The explicit namespace declarations come first, then the prefixes bound by module
 * imports, then those bound by schema imports. Each binding is shown as an XQueryNamespaceElement.
 */
package oracle.xquery.mapper.jdev.ui.structure.explorer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import oracle.jdevimpl.java.explorer.FolderElement;
import oracle.jdevimpl.java.explorer.LeafElement;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.model.prologElements.IAbstractImport;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;

public class XQueryNamespaceElementFolder extends FolderElement {
    public static final String NAMESPACES_STRING   = I18NXQueryUtils.getResource("namespaces");
    public static final String   NAMESPACES_ICON     = "oracle/xquery/mapper/core/ui/common/res/images/xml_ns_16x16.png";

    public XQueryNamespaceElementFolder(List<INamespaceDecl> namespaces, List<? extends IAbstractImport> modules, List<? extends IAbstractImport> schemas) {
        setDisplayText(NAMESPACES_STRING);
        setTooltipText(NAMESPACES_STRING);
        setIcon(new ImageIcon(getClass().getClassLoader().getResource(NAMESPACES_ICON)));
        List<LeafElement> childList = new ArrayList<LeafElement>();
        // Every declaration gets a leaf, in list order, including the default namespace forms,
        // whose label text XQueryNamespaceElement supplies.
        for (INamespaceDecl namespaceDecl : namespaces) {
            String prefix = namespaceDecl.getPrefix();
            String namespaceUri = namespaceDecl.getNamespaceURI();
            XQueryExplorerPrologElement structureElement = new XQueryNamespaceElement(namespaceDecl, namespaceUri, prefix);
            ((List) childList).add(structureElement);
        }

        childList.addAll(getNamespacesFromImport(modules));
        childList.addAll(getNamespacesFromImport(schemas));


        setChildren(childList);
    }

    @Override
    public String getToolTipText() {
        return NAMESPACES_STRING;
    }


    /**
     * Builds leaves only for imports that bind a prefix. An import whose prefix is null is skipped
     * here, though it still appears in its own import folder.
     */
    private List<LeafElement> getNamespacesFromImport(List<? extends IAbstractImport> imports) {
        List<LeafElement> childList = new ArrayList<LeafElement>();
        for (IAbstractImport aImport : imports) {
            String prefix = aImport.getPrefix();
            String namespace = aImport.getNamespaceURI();
            if (prefix != null) {
                XQueryExplorerPrologElement structureElement = new XQueryNamespaceElement(aImport, namespace, prefix);
                ((List) childList).add(structureElement);
            }
        }
        return childList;
    }

}
