/*
 * Tree leaf for one prolog variable declaration, labelled with its qualified name and using the
 * declaration's text as its tooltip.
 */
package oracle.xquery.mapper.jdev.ui.structure.explorer;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.model.prologElements.IVariableDecl;

public class XQueryVariableElement extends XQueryExplorerPrologElement {

    private IVariableDecl varDecl;
    
    public XQueryVariableElement(IVariableDecl element) {
        super(element);
        this.varDecl=element;
    }
    
    public String getShortLabel() {
        QName funcName = varDecl.getVariableName();
        String prefix = funcName.getPrefix();
        String localName = funcName.getLocalPart();
        // A null or empty prefix gives the bare local name: prefix ns with local part total shows
        // ns:total, and with no prefix just total.
        return (prefix==null || prefix.length() == 0) ? localName : prefix+":"+localName;
    }
        
    public String getToolTipText() {
        return varDecl.toString();
    }
    
}
