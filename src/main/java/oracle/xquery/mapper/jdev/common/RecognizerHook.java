package oracle.xquery.mapper.jdev.common;

import java.util.Collections;
import java.util.List;

import javax.ide.extension.ElementName;

import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;
import oracle.xquery.mapper.jdev.model.idenode.DefaultXQueryNode;

/**
 * Hook of the XQuery node recognizer. The manifest lists the customizers as
 * {@code <xquery-recognizer-hook xmlns="urn:xquery-mapper:hooks"><customizer class="..."/></xquery-recognizer-hook>};
 * without any, DefaultXQueryNode is the only XQuery node type.
 */
public class RecognizerHook extends CustomizerHook<IXQueryNodeRecognizerCustomizer> {
    public static final ElementName ELEMENT_XQUERY_RECOGNIZER_HOOK =
        new ElementName(XQUERY_HOOK_NS, "xquery-recognizer-hook");

    public List<IXQueryNodeRecognizerCustomizer> getXQueryNodeRecognizerCustomizers() {
        return getCustomizers();
    }

    @Override
    protected List<IXQueryNodeRecognizerCustomizer> getDefaultCustomizers() {
        IXQueryNodeRecognizerCustomizer defaultCustomizer = new IXQueryNodeRecognizerCustomizer() {
            public List<? extends AbstractXQueryNode> getRecognizableNodes() {
                return Collections.singletonList(new DefaultXQueryNode());
            }
        };
        return Collections.singletonList(defaultCustomizer);
    }
}
