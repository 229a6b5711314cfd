/*
 * Explorer leaf for a function declaration, whose qualified name serves as both its label and its
 * tooltip.
 */
package oracle.xquery.mapper.jdev.ui.structure.explorer;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.model.prologElements.IFunctionDecl;

public class XQueryFunctionElement extends XQueryExplorerPrologElement {

    private IFunctionDecl functionDecl;

    public XQueryFunctionElement(IFunctionDecl element) {
        super(element);
        this.functionDecl = element;
    }

    @Override
    public String getShortLabel() {
        QName funcName = functionDecl.getName();

        String prefix = funcName.getPrefix();
        String localName = funcName.getLocalPart();
        // With a null or empty prefix the label is just the local name, e.g. foo. Otherwise the
        // prefix and local name are joined by a colon, e.g. local:foo.
        return prefix == null || prefix.length() == 0 ? localName : prefix + ":" + localName;
    }

    @Override
    public String getToolTipText() {
        return getShortLabel();
    }

    public IFunctionDecl getFunctionDecl() {
        return functionDecl;
    }
}
