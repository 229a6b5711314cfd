/*
 * Turns an edit of a variable-referring node into source changes. A non-empty replacement text
 * just overwrites the node's source span. A null or empty text means the reference is being
 * removed. In that case the code climbs the parent chain to the nearest ancestor of a kind that
 * can absorb the removal. It then hands the removal to that ancestor's editor (replace or
 * cutChild), or puts a type-based template or an error stub into the node's own span.
 */
package oracle.xquery.mapper.core.mapper.network.nodes.editors;

import java.util.ArrayList;
import java.util.List;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EditorUtility;
import oracle.xquery.mapper.core.mapper.network.nodes.EmptyNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ObscuredFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.ReferringNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.util.TypeUtil;

/**
 * A Code Editor for nodes that contain variable references. These nodes change the enclosing
 * expression if the referenced variable is deleted in the code.
 */
public class ReferringNodeEditor<NodeType extends ReferringNode> extends AbstractNodeEditor<NodeType> {

    public ReferringNodeEditor(NodeType node) {
        super(node);
    }

    @Override
    public List<CodeChange> replace(String replacementText) {

        // Non-empty text becomes a single change over the node's start..end offsets. The branch
        // below handles null or empty text, which means the reference is being removed.
        if (replacementText != null && replacementText.length() > 0) {
            List<CodeChange> changes = new ArrayList<CodeChange>();
            int start = m_node.getASTWrapperNode().getStart();
            int end = m_node.getASTWrapperNode().getEnd();
            CodeChange change = new CodeChange(start, end, replacementText);
            changes.add(change);
            return changes;
        } else {

            AbstractNwNode parent = m_node.getParent();
            AbstractNwNode prevParent = m_node;
            
            // inside a GROUPBY the reference is replaced by an error stub
            if (parent != null && parent.getNodeType() == INwNode.NodeType.GROUPBY) {
                // Only the immediate parent is tested for GROUPBY. A GROUPBY higher up does not
                // stop the climb below.
                List<CodeChange> changes = new ArrayList<CodeChange>();
                CodeChange cc = new CodeChange(m_node.getASTWrapperNode().getStart(), m_node
                        .getASTWrapperNode().getEnd(), AbstractFunctionCall.fnErrStubText(parent
                        .getContext()));
                changes.add(cc);
                return changes;
            }

            // The climb stops at the first ancestor whose kind is listed here. An ARGUMENT stops
            // it only when the ARGUMENT's own parent is not an ObscuredFunctionCall. prevParent
            // always trails one step behind, so after the loop it is the stopping ancestor's
            // direct child on the path from this node. That child is the piece handed to cutChild
            // or to the stub replacement.
            while (parent != null
                    && parent.getNodeType() != INwNode.NodeType.FLWOR
                    && parent.getNodeType() != INwNode.NodeType.IF_THEN_ELSE
                    && parent.getNodeType() != INwNode.NodeType.ORDERBY
                    && parent.getNodeType() != INwNode.NodeType.WHERE
                    && parent.getNodeType() != INwNode.NodeType.ENCL_EXPRESSION
                    && parent.getNodeType() != INwNode.NodeType.VALIDATE_EXPR
                    && parent.getNodeType() != INwNode.NodeType.ELEMENT_RENAME
                    && parent.getNodeType() != INwNode.NodeType.EXPR_LIST
                    && (parent.getNodeType() != INwNode.NodeType.ARGUMENT || (parent.getNodeType() == INwNode.NodeType.ARGUMENT && parent
                            .getParent() instanceof ObscuredFunctionCall))) {
                prevParent = parent;
                parent = parent.getParent();
                // An ObscuredFunctionCall reached during the climb is stepped past at once, so the
                // loop test never sees it as the candidate ancestor.
                if (parent instanceof ObscuredFunctionCall) {
                    prevParent = parent;
                    parent = parent.getParent();
                }
            }

            if (parent != null) {
                switch (parent.getNodeType()) {
                // At a root enclosed expression, the top-level child is replaced with a stub value
                // built from the enclosed expression's type, so the root still has a body. A
                // nested enclosed expression is removed through its own editor only when this
                // node's type has no children. Otherwise it breaks out to the local template
                // replacement below.
                case ENCL_EXPRESSION:
                    if (parent.getParent() == null) {
                        assert (prevParent != null);
                        IXQTreeTypeNode xqTreeTypeNode = parent.getTreeType();
                        String simpleTemplate = TypeUtil.createStubValueForType(
                                xqTreeTypeNode, true, parent.getContext());
                        return prevParent.getEditor().replace(simpleTemplate);
                    } else if (m_node.getTreeType().getChildCount() <= 0) {
                        return parent.getEditor().replace(null);
                    }
                    break;
                case ARGUMENT:
                    // ARGUMENT delegates with null, so the argument editor applies its own removal
                    // rules. ORDERBY and WHERE pass empty text to the clause editor. EXPR_LIST
                    // cuts just the list item that holds the reference.
                    return parent.getEditor().replace(null);
                case ORDERBY:
                case WHERE:
                    return parent.getEditor().replace("");
                case EXPR_LIST:
                    return parent.getEditor().cutChild(prevParent);
                case FUNCTION_CALL:
                default:
                    break;
                }
                
                List<CodeChange> changes = new ArrayList<CodeChange>();

                // Cases reaching this point are FLWOR, IF_THEN_ELSE, VALIDATE_EXPR, a nested
                // ENCL_EXPRESSION whose removed node has children (these get a template), and
                // ELEMENT_RENAME (which gets an error stub).
                if (parent.getNodeType() != INwNode.NodeType.FUNCTION_CALL
                        && parent.getNodeType() != INwNode.NodeType.ELEMENT_RENAME) {
                    replacementText = "";
                    // Trimming is switched off while the template is built from the node's type,
                    // context and leading whitespace. The finally block turns it back on even if
                    // createTemplate throws.
                    TypeUtil.setTrimmingEnabled(false);
                    try {
                        replacementText = TypeUtil.createTemplate(m_node.getTreeType(), m_node
                                .getContext(), EditorUtility.getLeadingWhiteSpace(m_node
                                .getASTWrapperNode()));
                    } finally {
                        TypeUtil.setTrimmingEnabled(true);
                    }

                    // A null or empty template falls back to the EmptyNode text.
                    if (replacementText == null || replacementText.length() <= 0)
                        replacementText = EmptyNode.getEmptyNode();
                } else
                    replacementText = AbstractFunctionCall.fnErrStubText(parent.getContext());

                // Only the referring node's own span is rewritten, never the ancestor's.
                CodeChange cc = new CodeChange(m_node.getASTWrapperNode().getStart(), m_node
                        .getASTWrapperNode().getEnd(), replacementText);
                changes.add(cc);
                return changes;
            } else {
                // Null means the climb reached the top without finding a stopping ancestor, so
                // callers must handle a null result.
                return null;
            }
        }
    }
}
