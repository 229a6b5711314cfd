/*
 * Sets the content of text, document, comment and processing-instruction constructor nodes. It
 * rebuilds the node in computed-constructor form, hands the content to a child, or replaces the
 * node outright.
 */
package oracle.xquery.mapper.core.mapper.network.nodes.editors;

import java.util.List;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.mapper.network.nodes.SpecialConstructorNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;

public class SpecialConstructorNodeEditor extends AbstractNodeEditor<SpecialConstructorNode> {

    public SpecialConstructorNodeEditor(SpecialConstructorNode node) {
        super(node);
    }

    @Override
    public List<CodeChange> setContent(String content, IXQTreeTypeNode contentSchemaType) {
        // Text, document and both comment kinds are rewritten around the content, so a direct
        // comment becomes a computed "comment {…}". For example, content 'a' on a text constructor
        // gives text {'a'}. Both PI kinds pass the content to their second child's editor. Any
        // other kind is replaced by the raw content.
        switch (m_node.getNodeType()) {
        case COMP_TEXT_CONSTRUCTOR:
            return replace("text {" + content + "}");
        case COMP_DOC_CONSTRUCTOR:
            return replace("document {" + content + "}");
        case COMP_COMMENT_CONSTRUCTOR:
            return replace("comment {" + content + "}");
        case DIR_COMMENT_CONSTRUCTOR:
            return replace("comment {" + content + "}");
        case COMP_PI_CONSTRUCTOR:
            return m_node.getChildren().get(1).getEditor().setContent(content, contentSchemaType);
        case DIR_PI_CONSTRUCTOR:
            return m_node.getChildren().get(1).getEditor().setContent(content, contentSchemaType);
        }
        return replace(content);
    }

}
