/*
 * Editor for literal nodes, where content and expression updates both become a plain text
 * replacement of the literal.
 */
package oracle.xquery.mapper.core.mapper.network.nodes.editors;

import java.util.List;
import java.util.Map;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.mapper.network.nodes.LiteralNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;

public class LiteralNodeEditor extends AbstractNodeEditor<LiteralNode> {
    public LiteralNodeEditor(LiteralNode node) {
        super(node);
    }

    @Override
    public List<CodeChange> setContent(String content, IXQTreeTypeNode contentSchemaType) {
        return replace(content);
    }
    
    public List<CodeChange> setExpression(String expression, 
                                   Map<INamespaceDecl, CodeChange> nsDeclsToAdd) {
        return replace(expression);
    }

}
