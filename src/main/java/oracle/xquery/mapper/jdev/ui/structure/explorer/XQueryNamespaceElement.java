/*
 * Explorer leaf that shows a namespace binding as prefix=URI, with the URI alone as its tooltip.
 */
package oracle.xquery.mapper.jdev.ui.structure.explorer;

import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;

public class XQueryNamespaceElement extends XQueryExplorerPrologElement {
    private String prefix;
    private String namespace;

    public XQueryNamespaceElement(IPrologElement element, String namespace, String prefix) {
        super(element);
        this.prefix    = prefix;
        this.namespace = namespace;

        // For a default element or default function namespace declaration, the given prefix is
        // replaced by localized text, so the label reads that text, then =, then the URI. Other
        // declaration forms, and all imports, keep the prefix passed in.
        if (element instanceof INamespaceDecl) {
            INamespaceDecl nsDecl = (INamespaceDecl)element;
            switch (nsDecl.getForm()) {
                case DEFAULT_ELEM_NAMESPACE:
                    this.prefix = I18NXQueryUtils.getResource("default.element.ns");
                    break;
                case DEFAULT_FUNC_NAMESPACE:
                    this.prefix = I18NXQueryUtils.getResource("default.function.ns");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public String getShortLabel() {
        return prefix + "=" + namespace;
    }

    @Override
    public String getToolTipText() {
        return namespace;
    }
}
