/*
 * Models an XQuery expression list as a node in the mapper network. The package-private
 * constructor builds it from a parsed AST node, while the two public constructors wrap network
 * nodes during an edit and record undo steps in the caller's rollback list. With exactly one child
 * the list disappears: its tree type and node representation come from that child. With several
 * children, getTreeType builds a pseudo element named "List" from the types of the visible
 * children. The editor and the tree type are both created on first use and then cached.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.network.impl.GetVisibleChildrenVisitor;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.ExpressionListEditor;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNodeFacade;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;
import oracle.xquery.mapper.core.model.util.Reference;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;

public class ExpressionListNode extends UnReferableNode implements IActionsProvider {

    /**
     * Editing constructor for a single expression; the node is marked ADDED and the child is
     * inserted at index -1, with the undo step appended to rollbackActions.
     */
    public ExpressionListNode(AbstractNwNode singleChild, List<RollbackAction> rollbackActions) {
        super(NodeType.EXPR_LIST);
        mMutationStatus = MutationStatus.ADDED;
        insertChild(singleChild, -1, rollbackActions);
    }

    /**
     * Same as the single-child constructor, but inserts each given node in list order, so all
     * their undo steps end up in the one rollbackActions list.
     */
    public ExpressionListNode(List<AbstractNwNode> children, List<RollbackAction> rollbackActions) {

        super(NodeType.EXPR_LIST);
        mMutationStatus = MutationStatus.ADDED;

        for (AbstractNwNode child : children) {
            insertChild(child, -1, rollbackActions);
        }
    }

    /**
     * Parser constructor: every AST child becomes a network node with the same branch kind, is
     * registered in the shared nodes list, and is attached with addChild, which records no
     * rollback.
     */
    ExpressionListNode(List<INwNode> nodes, XQueryASTWrapperNode node, AbstractNwNode parent,
                       Reference.BranchKind branchKind) {
        super(node, parent, NodeType.EXPR_LIST);

        // 296 is the expression list token type
        assert node.getType() == 296;

        for (XQueryASTWrapperNode child : node.getChildren()) {
            AbstractNwNode childNode = NodeFactory.createNode(nodes, child, this, branchKind);
            nodes.add(childNode);
            addChild(childNode);
        }
    }

    @Override
    public List<AbstractAction> getActions(ICommandProcessor cmdStack) {
        // if list has more than 1 item in it, consider it as a removable item
        ArrayList<AbstractAction> actions = new ArrayList<AbstractAction>();
        // Removal is offered only when both conditions hold; a single-item list or a list with no
        // parent gets an empty action list.
        if ((getChildren().size() > 1) && (getParent() != null)) {
            AbstractAction action = new RemoveAction(cmdStack);
            actions.add(action);
        }
        return actions;
    }

    @Override
    public IXQTreeTypeNode getTreeType() {
        // if Expr List has more than one child; create a pseudo tree node
        // treating this as a Element List
        if (m_treeType == null) {
            // A single child's type is reused as is, so a one-item list is typed like its item.
            if (getChildren().size() <= 1) {
                m_treeType = ( getChildren().get(0)).getTreeType();
            } else {
                // For example, three visible children give a "List" pseudo element with three
                // child types, added in visitor order.
                IXQTreeTypeNodeFacade treeType =
                    TreeTypeFactory.createPseudoTreeTypeNodeForElement(new QName("List"),
                                                                       IXQTreeTypeNodeFacade.ExtendedTreeNodeTypeKind.LIST);

                // Children are taken from GetVisibleChildrenVisitor rather than getChildren, so
                // the pseudo type reflects only what that visitor reports as visible.
                GetVisibleChildrenVisitor gcv = new GetVisibleChildrenVisitor();
                List<AbstractNwNode> children = gcv.findVisibleChildrenOf(this);
                //  Create a Pseudo tree type for list with name 'List
                for (AbstractNwNode child : children) {
                    ITreeTypeNode childTreeNode = (child).getTreeType();
                    treeType.addChild(childTreeNode);
                }
                m_treeType = treeType;
            }
        }
        // The type is cached in m_treeType, and this method never clears it.
        return m_treeType;
    }

    @Override
    public AbstractNwNode getNodeRep() {
        // a single-item list is represented by its only child
        if (getChildren().size() == 1) {
            return (getChildren().get(0)).getNodeRep();
        }
        // Lists with several children use the inherited representation.
        return super.getNodeRep();
    }

    @Override
    public ExpressionListEditor getEditor() {
        // The editor is created lazily; the cast below relies on m_nodeEditor holding an
        // ExpressionListEditor.
        if (m_nodeEditor == null) {
            m_nodeEditor = new ExpressionListEditor(this);
        }

        return (ExpressionListEditor)m_nodeEditor;
    }

    @Override
    public void accept(NetworkVisitor nwVisitor) {
        nwVisitor.visit(this);
    }
}
