package oracle.xquery.mapper.core.mapper.network.nodes.editors;

import java.util.Collections;
import java.util.List;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.DirElementConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EditorUtility;
import oracle.xquery.mapper.core.mapper.network.nodes.ExpressionListNode;
import oracle.xquery.mapper.core.mapper.network.nodes.FlworNode;
import oracle.xquery.mapper.core.mapper.network.nodes.IfThenElseNode;
import oracle.xquery.mapper.core.mapper.network.nodes.TypeSwitchNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.util.TypeUtil;

/**
 * A class that contains common functions dealing with list
 * operations. Both ExpressionListNode and DirElementConstructorNode node
 * support operations on sub-nodes collection (i.e. child list).
 */
public class AbstractListEditor {
    /**
     * The enum ListKind represents different subsets of nodes whose children
     * can be considered and operated as a list entity.
     *
     * case 0: NOT_A_LIST - the node has to be wrapped into a new list.
     * case 1: 'braces' ('{...}') - an expression list nested in another expression list.
     * case 2: 'parentheses' ('(...)') - any other expression list.
     * case 3: XML_LIST - the children of a direct element constructor.
     */
    public static enum ListKind {
        /* Case 0 */
        NOT_A_LIST,
        /* Case 1*/ 
        BRACES,
        /* Case 2*/
        PARENTHESIS,
        /* Case 3 */
        XML_LIST;

        /**
         * Returns a ListKind for the given node. Note, the context of the
         * given node should be considered to stand or not as a list-like
         * entity
         */
        public static ListKind getListKind(AbstractNwNode nwNode) {
            // An EXPR_LIST node is expected to have a parent. The parent's type alone decides the
            // kind: another EXPR_LIST gives BRACES, anything else gives PARENTHESIS.
            switch (nwNode.getNodeType()) {
                case EXPR_LIST: {
                    AbstractNwNode parentNwNode = nwNode.getParent();
                    switch (parentNwNode.getNodeType()) {
                        case EXPR_LIST:
                            return BRACES;
                        default:
                            return PARENTHESIS;
                    }
                }
                case DIR_ELEM_CONSTRUCTOR:
                    return XML_LIST;
                default:
                    return NOT_A_LIST;
            }
        }
    }

    /**
     * Describes where a clone goes: the list-like parent, the child it is inserted after, and the
     * source text of the clone.
     */
    protected static class CloneScenario {
        AbstractNwNode mParent;
        AbstractNwNode mChild;
        String mCloneText;

        public CloneScenario(AbstractNwNode clonnedNode) {
            mParent = clonnedNode.getParent();
            mChild = clonnedNode;
            IXQTreeTypeNode treeType = clonnedNode.getTreeType();

            // Element constructors get a full template with trimming turned off. The finally block
            // turns trimming back on even if template creation throws.
            if (clonnedNode instanceof DirElementConstructorNode) {
                TypeUtil.setTrimmingEnabled(false);
                try {
                    mCloneText = TypeUtil.createTemplate(treeType, clonnedNode.getContext(), "");
                } finally {
                    TypeUtil.setTrimmingEnabled(true);
                }
            } else {
                mCloneText = TypeUtil.createStubValueForType(treeType, false, clonnedNode.getContext());
            }
        }

        /**
         * Used when the scenario is moved up past a validate expression, where parent, child and
         * text are all replaced.
         */
        public CloneScenario(AbstractNwNode parent, AbstractNwNode child, String cloneText) {
            mParent = parent;
            mChild = child;
            mCloneText = cloneText;
        }

        /** Returns node's index in parent list */
        public int getChildOrderIndex() {
            // Index of the child among its parent's children, or -1 if it is not among them.
            assert mChild.getParent() == mParent;
            int index = mParent.getChildren().indexOf(mChild);
            return index;
        }
    }

    /**
     * Determines if the specified 'parent' node can support multiple children
     * on the specified position where 'child' node is located.
     */
    public static boolean supportMultipleChildren(AbstractNwNode parent, AbstractNwNode child) {
        // Returns false for the then or else branch of an if, the return body of a FLWOR, the
        // return of a typeswitch clause, and any child of a validate expression. Every other
        // position, including the if condition, returns true.
        switch (parent.getNodeType()) {
            case IF_THEN_ELSE: {
                IfThenElseNode iteNode = (IfThenElseNode)parent;
                if (!CommonUtils.nullEquals(child, iteNode.getThenNode()) && 
                    !CommonUtils.nullEquals(child, iteNode.getElseNode())) {
                    break;
                }
                return false;
            }
            case FLWOR: {
                FlworNode flworNode = (FlworNode)parent;
                if (CommonUtils.nullEquals(child, flworNode.getReturnBodyNode()))
                    return false;
                break;
            }
            case TYPESWITCH_DEFAULT:
            case TYPESWITCH_CASE: {
                TypeSwitchNode.TestClause tcNode = (TypeSwitchNode.TestClause)parent;
                if (CommonUtils.nullEquals(child, tcNode.getReturnNode()))
                    return false;
                break;
            }
            case VALIDATE_EXPR:
                return false;
        }

        return true;
    }

    /**
     * Wrap nwNode into list: '<list-kind> [ ... nwNode ... ]'
     * 
     * Factory method to produce and return a proper CodeChanges for the
     * given settings
     * 
     * @param nwNode
     *            nwNode to wrap and clone
     * @param useBraces
     *            - if true, use braces { and }, else use parentheses ( and )
     */
    private static CodeChange wrapAndClone(AbstractNwNode nwNode, boolean useBraces) {
        boolean isXml = nwNode instanceof DirElementConstructorNode;
        String cloneTemplate = TypeUtil.createStubValueForType(nwNode.getTreeType(), isXml, nwNode.getContext());
        return wrapAndClone(nwNode, useBraces, cloneTemplate);
    }

    /**
     * Wraps nwNode into a list together with the given clone text.
     */
    private static CodeChange wrapAndClone(AbstractNwNode nwNode, boolean useBraces, String cloneTemplate) {
        // The replaced range is exactly the node, so text before the node's start, including its
        // indentation, stays as it is. Example with originalIndent 2: "{", then the original and
        // the clone each indented to 6, then "}" indented to 2.
        XQueryASTWrapperNode astWrNode = nwNode.getASTWrapperNode();

        int start = astWrNode.getStart();
        int end = astWrNode.getEnd();
        int originalIndent = EditorUtility.getLeadingWhiteSpaceLength(astWrNode.getToAST());
        String originalText = astWrNode.getSourceCode();

        StringBuilder sb = new StringBuilder();
        sb.append(useBraces ? "{" : "(");
        sb.append("\n");

        int newIndent = originalIndent + 4;
        sb.append(EditorUtility.minimizeIndent(originalText.trim(), newIndent));
        // The comma makes the original and the clone a two-item sequence.
        sb.append(",");
        // The clone is placed on its own line, after the original node
        sb.append("\n");
        sb.append(EditorUtility.minimizeIndent(cloneTemplate.trim(), newIndent));

        // The closing brace has the same indentation as the starting token
        // of the original node
        sb.append("\n");
        sb.append(CommonUtils.spaces(originalIndent));
        sb.append(useBraces ? "}" : ")");

        return new CodeChange(start, end, sb.toString());
    }

    /**
     * A validate parent cannot take a second child. The scenario therefore moves up one level: the
     * validate becomes the child and the clone text is wrapped in validate. Recursion handles
     * nested validates. The outermost validate must have a parent, or the next call's assertion
     * fails.
     */
    private static CloneScenario correctCloneScenario(CloneScenario cs) {
        assert cs.mParent != null;

        if (cs.mParent.getNodeType() == INwNode.NodeType.VALIDATE_EXPR) {
            AbstractNwNode newChild = cs.mParent;
            AbstractNwNode newParent = cs.mParent.getParent();
            String newText = EditorUtility.wrapWithValidate(cs.mCloneText);
            CloneScenario correctedCS = new CloneScenario(newParent, newChild, newText);
            return correctCloneScenario(correctedCS);
        }
        return cs;
    }

    /**
     * Produces one change that adds a stub copy of the node next to it. How it is added depends on
     * what kind of list the corrected parent is.
     */
    public static CodeChange doClone(AbstractNwNode nwNode) {
        CloneScenario cs = new CloneScenario(nwNode);
        cs = correctCloneScenario(cs);
        ListKind lKind = ListKind.getListKind(cs.mParent);

        switch (lKind) {
            case NOT_A_LIST: {
                // Braces where the position can hold several children, parentheses otherwise.
                boolean useBraces = AbstractListEditor.supportMultipleChildren(cs.mParent, cs.mChild);
                return cs.mChild == nwNode ? wrapAndClone(nwNode, useBraces)
                                           : wrapAndClone(cs.mChild, useBraces, cs.mCloneText);
            }
            case BRACES:
            case PARENTHESIS:
                assert cs.mParent instanceof ExpressionListNode;
                // Index + 1 places the clone directly after the original.
                return ((ExpressionListNode)cs.mParent).getEditor().insertChildAt(cs.getChildOrderIndex() + 1, cs.mCloneText);
            case XML_LIST: {
                assert cs.mParent instanceof DirElementConstructorNode;
                IXQTreeTypeNode elemXdkType = cs.mChild.getTreeType().getTargetType();
                return ((DirElementConstructorNode)cs.mParent).getEditor().insert2SubElementZone(true, elemXdkType, cs.mCloneText);
            }
            default:
                return null;
        }
    }

    /**
     * Deletes given child node from its parent list, together with the
     * separator to its neighbouring sibling.
     * 
     * @param parentNode
     *            parent list
     * @param childNode
     *            child node that should be removed
     * @return code changes necessary to remove given child node
     */
    public static List<CodeChange> cutChild(AbstractNwNode parentNode, AbstractNwNode childNode) {
        // The removed range includes one separator. Example with "a, b, c": cutting a or b removes
        // the text up to the next sibling's start ("a, " or "b, "). Cutting c removes from b's end
        // (", c"). An only child loses just its own range.
        XQueryASTWrapperNode childAstWrNode = childNode.getASTWrapperNode();
        int start = childNode.getASTWrapperNode().getStart();
        int end = childNode.getASTWrapperNode().getEnd();
        List<AbstractNwNode> children = parentNode.getChildren();
        int count = children.size();
        int index = children.indexOf(childNode);

        if (count == 1) {
            start = childAstWrNode.getStart();
            end = childAstWrNode.getEnd();
        } else if (index == 0) {
            start = childAstWrNode.getStart();
            AbstractNwNode nextSibling = children.get(index + 1);
            assert nextSibling != null;
            end = nextSibling.getASTWrapperNode().getStart();
        } else if (index == count - 1) {
            AbstractNwNode prevSibling = children.get(index - 1);
            assert prevSibling != null;
            start = prevSibling.getASTWrapperNode().getEnd();
            end = childAstWrNode.getEnd();
        } else /* in the middle */{
            start = childAstWrNode.getStart();
            AbstractNwNode nextSibling = children.get(index + 1);
            assert nextSibling != null;
            end = nextSibling.getASTWrapperNode().getStart();
        }
        CodeChange cc = new CodeChange(start, end, "");
        return Collections.singletonList(cc);
    }
}
