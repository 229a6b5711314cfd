/*
 * Explorer folder that lists the query's function declarations under a localized functions heading
 * with a function icon. It holds one XQueryFunctionElement per declaration, in the order given.
 */
package oracle.xquery.mapper.jdev.ui.structure.explorer;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.icons.OracleIcons;
import oracle.jdevimpl.java.explorer.FolderElement;
import oracle.jdevimpl.java.explorer.LeafElement;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.model.prologElements.IFunctionDecl;

public class XQueryFunctionElementFolder extends FolderElement {
    public static final String FUNCTION_STRING = I18NXQueryUtils.getResource("functions");

    public XQueryFunctionElementFolder(List<IFunctionDecl> functions) {
        setDisplayText(FUNCTION_STRING);
        setTooltipText(FUNCTION_STRING);
        setIcon(OracleIcons.getIcon("function.png"));
        List<LeafElement> childList = new ArrayList<LeafElement>();
        for (IFunctionDecl function : functions) {

            // The raw List cast turns off the compile-time element check, so the prolog element is
            // stored in the List<LeafElement> without any generic type match.
            XQueryExplorerPrologElement structureElement = new XQueryFunctionElement(function);
            ((List) childList).add(structureElement);
        }
        setChildren(childList);
    }

    @Override
    public String getToolTipText() {
        return FUNCTION_STRING;
    }
}
