package oracle.xquery.mapper.jdev.common;

import java.util.List;

import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;

/**
 * Extension point of the XQuery node recognizer: contributes node types for XQuery files.
 * Implementations are listed in the recognizer hook of an extension manifest.
 */
public interface IXQueryNodeRecognizerCustomizer {

    /**
     * @return one instance of each node type; each is asked for the extensions and URLs it
     *         recognizes, and its class is the node type of those files
     */
    public List<? extends AbstractXQueryNode> getRecognizableNodes();
}
