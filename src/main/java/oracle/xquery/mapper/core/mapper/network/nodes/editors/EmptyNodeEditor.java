/*
 * Fills an empty placeholder node with new text, with setContent behaving exactly like replace.
 * The text either replaces the node's span as given or is wrapped in braces on indented lines,
 * depending on the parent's node type; null or empty text is left to the base replace.
 */
package oracle.xquery.mapper.core.mapper.network.nodes.editors;

import java.util.ArrayList;
import java.util.List;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EditorUtility;
import oracle.xquery.mapper.core.mapper.network.nodes.EmptyNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;

public class EmptyNodeEditor extends AbstractNodeEditor {

    public EmptyNodeEditor(EmptyNode node) {
        super(node);
    }
    
    @Override
    public List<CodeChange> setContent(String content,
                                       IXQTreeTypeNode contentSchemaType) {
        return replace(content);
    }
    
    @Override
    public List<CodeChange> replace(String replacementText) {
        if (replacementText != null && replacementText.length() > 0) {
            List<CodeChange> changes = new ArrayList<CodeChange>();
            
            // Under any parent other than an enclosed expression, expression list, validate,
            // if-then-else, function call or FLWOR, the text is wrapped: with leading whitespace
            // ws and text $a the result is "{\n" + ws + INDENT_WS + "$a\n" + ws + "}". A node with
            // no parent takes the text unwrapped.
            if (m_node.getParent() != null && 
                m_node.getParent().getNodeType() != INwNode.NodeType.ENCL_EXPRESSION && 
                m_node.getParent().getNodeType() != INwNode.NodeType.EXPR_LIST &&
                m_node.getParent().getNodeType() != INwNode.NodeType.VALIDATE_EXPR &&
                m_node.getParent().getNodeType() != INwNode.NodeType.IF_THEN_ELSE && 
                m_node.getParent().getNodeType() != INwNode.NodeType.FUNCTION_CALL &&
                m_node.getParent().getNodeType() != INwNode.NodeType.FLWOR) {
                String ws = EditorUtility.getLeadingWhiteSpace(m_node.getASTWrapperNode());
                changes.add(new CodeChange(m_node.getASTWrapperNode().getStart(), m_node.getASTWrapperNode().getEnd(),
                                           "{\n" + ws + EditorUtility.INDENT_WS + replacementText + "\n" + ws + "}"));
            } else {
                changes.add(new CodeChange(m_node.getASTWrapperNode().getStart(), m_node.getASTWrapperNode().getEnd(), replacementText));
            }
            return changes;
        }
        return super.replace(replacementText);
    }
}
