/*
 * Editor for enclosed expression nodes that relies entirely on AbstractNodeEditor's behaviour.
 */
package oracle.xquery.mapper.core.mapper.network.nodes.editors;

import oracle.xquery.mapper.core.mapper.network.nodes.EnclosedExpressionNode;

public class EnclosedExpressionEditor extends AbstractNodeEditor {
    public EnclosedExpressionEditor(EnclosedExpressionNode node){
        super(node);
    }
}
