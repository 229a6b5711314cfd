/*
 * Tree folder that lists prolog variable declarations under one localized string, used as both
 * label and tooltip, and a fixed icon. Each declaration becomes one XQueryVariableElement child,
 * in list order.
 */
package oracle.xquery.mapper.jdev.ui.structure.explorer;

import java.util.ArrayList;
import java.util.List;

import oracle.jdevimpl.java.explorer.FolderElement;
import oracle.jdevimpl.java.explorer.LeafElement;
import oracle.tip.tools.ide.common.utils.ImageLoader;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.model.prologElements.IVariableDecl;

public class XQueryVariableElementFolder extends FolderElement {
    
    /**
     * Looked up once when the class initializes, and shared by the label and both tooltip paths.
     */
    public static final String VARIABLES_STRING = I18NXQueryUtils.getResource("variables");
    public static final String VARIABLES_ICON="/oracle/tip/tools/ide/common/resource/image/variable.png";
    
    public XQueryVariableElementFolder(List<IVariableDecl> variables) {
        super();
        
        setDisplayText(VARIABLES_STRING);
        setTooltipText(VARIABLES_STRING);
        setIcon(ImageLoader.getImageIcon(VARIABLES_ICON));

       	// Each prolog element is added through a raw List cast because the children list is typed
       	// for LeafElement; an empty variable list yields a folder with no children.
       	List<LeafElement> childList = new ArrayList<>();
        for (IVariableDecl variable : variables) {
       	    XQueryExplorerPrologElement structureElement = new XQueryVariableElement(variable);
       	    ((List) childList).add(structureElement);
        }
        setChildren(childList);
    }
    
    public String getToolTipText() {
        return VARIABLES_STRING;
    }

}
