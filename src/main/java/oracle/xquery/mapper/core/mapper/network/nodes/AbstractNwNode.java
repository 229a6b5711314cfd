/*
 * Base for the nodes of the function network that the mapper builds over an XQuery AST. Each node
 * keeps its AST wrapper, its parent and a lazily created child list, and caches its tree type,
 * path, namespace context and source paths once it first computes them. Edits go through
 * insertChild, replaceChild and insertOrReplaceChild, which set mutation statuses and can queue
 * RollbackAction objects that undo the edit. Static helpers scan an AST for inputs and look up
 * parameter nodes in the flat node list built alongside the tree. Inner Swing actions turn remove,
 * clone and make-conditional requests into CodeChange lists, committed through an INetworkEditor
 * stored in the action's values.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

import oracle.xml.xquery.types.XQueryType;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.xquery.util.SourcePath;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.INodeEditor;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.impl.UserNsXdbcContext;
import oracle.xquery.mapper.core.mapper.network.impl.XQFunctionNetwork;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.AbstractListEditor;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.AbstractNodeEditor;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;
import oracle.xquery.mapper.core.model.util.Reference;
import oracle.xquery.mapper.core.source.XQueryPrettyPrinter;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;

// Base class of all nodes in a Network
public abstract class AbstractNwNode implements INwNode {
    /**
     * Tracks how a node relates to the parsed source. ORIGINAL is the default for nodes built from
     * the AST, and ADDED marks nodes created without source, as the public subclass constructors
     * do. DELETED marks a child that replaceChild has superseded, and CHANGED is set by callers.
     */
    public static enum MutationStatus {
        ORIGINAL, ADDED, DELETED, CHANGED
    }

    /**
     * Undo step queued by the mutation methods; each one reverses a single insert or replace when
     * run.
     */
    public interface RollbackAction extends Runnable {

    }

    private NodeType m_nodeType;
    /**
     * Cached type of the node's value, filled lazily by getTreeType or set directly by subclass
     * constructors.
     */
    protected IXQTreeTypeNode m_treeType = null;
    /**
     * Cached result of getPath, computed from the node's network path on first use.
     */
    protected TreePath m_path = null;
    protected XQueryASTWrapperNode m_node;
    /**
     * Set by addChild, insertChild and replaceChild, and cleared again by their rollback actions.
     */
    protected AbstractNwNode m_parent;
    /**
     * Created on the first getChildren call; replaceChild leaves superseded children in this list,
     * marked DELETED.
     */
    protected List<AbstractNwNode> m_children = null;
    protected INodeEditor m_nodeEditor = null;
    protected List<SourcePath> m_sourcePaths = null;
    protected ITransformingNode m_transformation; // The transformation that this
                                                  // node has been built within
                                                  // (if any)
    protected int m_transformationIndex; // If this node has been converted from
                                         // a node to a transformation, then
                                         // this value is the index of the
                                         // transformation.
    protected UserNsXdbcContext userContext = null;

    /**
     * Starts as ORIGINAL; isMutated reports true for any other value.
     */
    protected MutationStatus mMutationStatus = MutationStatus.ORIGINAL;

    /**
     * The child that this node took the place of in replaceChild, or null; the matching rollback
     * clears it.
     */
    protected AbstractNwNode mReplacedNode = null;

    /**
     * Used for nodes that have no AST element; m_node stays null and m_parent is set once the node
     * is attached.
     */
    protected AbstractNwNode(NodeType type) {
        m_nodeType = type;
    }

    /**
     * Ties the node to an AST element but does not add it to the parent's children; callers do
     * that through addChild or the insert methods.
     */
    protected AbstractNwNode(XQueryASTWrapperNode node, AbstractNwNode parent,
            NodeType type) {
        m_node = node;
        m_parent = parent;
        m_nodeType = type;
    }

    @Override
    public NodeType getNodeType() {
        return m_nodeType;
    }

    @Override
    public IXQTreeTypeNode getTreeType() {
        // Computed once from the return type of the AST expression. With no node or no expression
        // the result is null, and it is recomputed on the next call.
        if (m_treeType == null && m_node != null
                && m_node.getExpression() != null) {
            try {
                m_treeType = TreeTypeFactory
                        .createXQTypeNode(m_node.getExpression().returnType(
                                true));
            } catch (Exception e) {
                // Any failure while deriving the type falls back to ANYTYPE, so the node still
                // gets a usable type.
                m_treeType = TreeTypeFactory.createXQTypeNode(XQueryType.ANYTYPE);
            }
        }
        return m_treeType;
    }

    @Override
    public TreePath getPath() {
        // Cached on first use, so moving the node in the network afterwards does not change the
        // returned path.
        if (m_path == null) {
            m_path = CommonUtils.listToPath(XQFunctionNetwork
                    .convertToTreePath(XQFunctionNetwork.getNwPath(this)));
        }

        return m_path;
    }

    @Override
    public UserNsXdbcContext getContext() {
        if (userContext == null) {
            if (mMutationStatus == MutationStatus.ADDED) {
                // Implementation note:
                // For nodes that have been added to the network, take the
                // context of its parent node, rather than of the lexical parent
                // in the AST
                AbstractNwNode parent = getParent();
                // A parentless added node leaves userContext null, so a call made after the node
                // is attached tries again.
                if (parent != null)
                {
                    userContext = parent.getContext();
                }
            } else {
                // Requires m_node to be non-null, because the context wraps the AST node's own
                // context.
                userContext = new UserNsXdbcContext(getASTWrapperNode().getContext());
            }
        }

        return userContext;
    }

    @Override
    public AbstractNwNode getReferredNode(QName varName) {
        // Default: Delegates to the parent
        AbstractNwNode parentNode = getParent();
        // Climbs the parent chain until some node resolves varName; the root returns null.
        if (parentNode != null) {
            return parentNode.getReferredNode(varName);
        }

        return null;
    }

    @Override
    public List<AbstractNwNode> getChildren() {
        // The returned list is live: callers that modify it change this node's children directly.
        if (m_children == null)
            m_children = new ArrayList<AbstractNwNode>();

        return m_children;
    }

    @Override
    public AbstractNwNode getParent() {
        return m_parent;
    }

    @Override
    public INodeEditor getEditor() {
        if (m_nodeEditor == null) {
            m_nodeEditor = new AbstractNodeEditor<AbstractNwNode>(this);
        }
        return m_nodeEditor;
    }

    @Override
    public AbstractNwNode getNodeRep() {
        return this;
    }

    @Override
    public String toString() {
        INwNode.NodeType nodeType = getNodeType();

        // Example result: NodeType=PARAMETER [ADDED].
        return "NodeType=" + nodeType + " [" + mMutationStatus + "]";
    }

    protected void addChild(AbstractNwNode child) {
        getChildren().add(child);
        // The back-pointer is set after the add so that getParent, and the context lookup of added
        // nodes, can reach this node.
        child.m_parent = this;
    }

    public void insertChild(final AbstractNwNode child, final int position,
            List<RollbackAction> rollbackActions) {
        // A negative position appends the child. Otherwise the child goes in at that index and
        // later siblings shift right: inserting at 1 into [a,b] gives [a,child,b].
        if (position < 0) {
            addChild(child);
        } else {
            getChildren().add(position, child);
        }

        // Needed for the indexed branch, which does not go through addChild.
        child.m_parent = this;

        if(rollbackActions != null) {
            RollbackAction newRbAction = new RollbackAction() {
                @Override
                public void run() {
                    // Appended children are removed by identity, indexed ones by their saved
                    // position. Removing by position is only correct while the list still holds
                    // child at that index, so queued rollbacks should be run in reverse order of
                    // the edits.
                    if(position < 0) {
                        getChildren().remove(child);
                    } else {
                        getChildren().remove(position);
                    }

                    child.m_parent = null;
                }
            };
            rollbackActions.add(newRbAction);
        }
    }

    public void replaceChild(final AbstractNwNode oldChild, final AbstractNwNode newChild,
            List<RollbackAction> rollbackActions) {
        // indexOf compares with equals. If oldChild is not a child, nothing changes and no
        // rollback is queued.
        int oldPosition = getChildren().indexOf(oldChild);

        if (oldPosition != -1) {
            // The old child is not removed: the new one is inserted in front of it and the old one
            // stays in the list marked DELETED. Replacing b with x in [a,b,c] gives [a,x,b,c],
            // with b DELETED and x recording b as its replaced node.
            oldChild.mMutationStatus = MutationStatus.DELETED;
            newChild.mReplacedNode = oldChild;

            getChildren().add(oldPosition, newChild);
            newChild.m_parent = this;

            if (rollbackActions != null) {
                RollbackAction newRbAction = new RollbackAction() {
                    @Override
                    public void run() {
                        // Looks the new child up again instead of reusing the saved index, so the
                        // undo still finds it after sibling changes.
                        int oldPosition = getChildren().indexOf(newChild);

                        if (oldPosition != -1) {
                            getChildren().remove(newChild);
                            newChild.m_parent = null;
                            newChild.mReplacedNode = null;
                            // The old child is returned to ORIGINAL, not to whatever status it had
                            // before the replace.
                            oldChild.mMutationStatus = MutationStatus.ORIGINAL;
                        }
                  }
                };
                rollbackActions.add(newRbAction);
            }
        }
    }

    public void insertOrReplaceChild(AbstractNwNode oldChild,
            AbstractNwNode newChild, int newChildPositionIndex, List<RollbackAction> rollbackActions) {

        // A null oldChild means there is nothing to supersede, so the position index is used.
        // Otherwise the index is ignored and newChild goes in front of oldChild.
        if (oldChild == null) {
            insertChild(newChild, newChildPositionIndex, rollbackActions);
        } else {
            replaceChild(oldChild, newChild, rollbackActions);
        }
    }

    public boolean isMutated() {
        return (mMutationStatus != MutationStatus.ORIGINAL);
    }

    public AbstractNwNode getReplacedNode() {
        return mReplacedNode;
    }

    public MutationStatus getMutationStatus() {
        return mMutationStatus;
    }

    public MutationStatus setMutationStatus(MutationStatus newStatus) {
        // Returns the previous status so that a caller can restore it, for example in its own
        // rollback action.
        MutationStatus oldStatus = mMutationStatus;
        mMutationStatus = newStatus;

        return oldStatus;
    }

    public void setMutationStatusRecursive(MutationStatus newStatus) {
        // Sets this node first, then every descendant depth-first, including DELETED children that
        // are still in the lists.
        setMutationStatus(newStatus);

        for (AbstractNwNode child : getChildren()) {
            child.setMutationStatusRecursive(newStatus);
        }
    }

    public XQueryASTWrapperNode getASTWrapperNode() {
        return m_node;
    }

    public List<SourcePath> getSourcePaths() {
        // Built once by concatenating the children's lists in child order. A node without children
        // caches an empty list, and children added afterwards are not reflected.
        if (m_sourcePaths == null) {
            m_sourcePaths = new ArrayList<SourcePath>();

            for (AbstractNwNode child : getChildren()) {
                m_sourcePaths.addAll(child.getSourcePaths());
            }
        }

        return m_sourcePaths;
    }

    public ITransformingNode getSubjectedTransformation() {
        return m_transformation;
    }

    public int getTransformationIndex() {
        return m_transformationIndex;
    }

    protected void setTransformation(ITransformingNode node, int index) {
        // Only pushes the transformation down the subtree; this node's own m_transformation and
        // m_transformationIndex are not written here.
        for (AbstractNwNode child : getChildren()) {
            child.setTransformation(node, index);
        }
    }

    protected void doPrettyPrint(XQueryPrettyPrinter printer) {
        // Prints the node's source text unchanged, one indent level deeper than the surrounding
        // output.
        printer.doIndent();
        printer.print(getASTWrapperNode().getSourceCode());
        printer.doOutdent();
    }

    static ParameterNode getParameterNode(List<INwNode> nodes, QName varName) {
        // Returns the first PARAMETER node whose variable name equals varName, or null. The
        // node-type check comes before the cast to ParameterNode.
        for (INwNode node : nodes) {
            if (node.getNodeType() == INwNode.NodeType.PARAMETER
                    && ((ParameterNode) node).getVariableName().equals(varName)) {
                return (ParameterNode) node;
            }
        }

        return null;
    }

    static boolean isDataSourceNode(INwNode node) {
        // Parameters always supply data; function calls supply data only when isSourcing reports
        // true.
        return ((node.getNodeType() == NodeType.PARAMETER) || (node.getNodeType() == NodeType.FUNCTION_CALL && ((AbstractFunctionCall) node).isSourcing()));
    }

    static void findInputs(List<INwNode> nodes, XQueryASTWrapperNode element,
            AbstractNwNode parent, Reference.BranchKind refKind) {

        AbstractNwNode node = null;
        // A type-343 element yields a RelativePathExprNode only when its first child is of type
        // 370, after stepping through one type-298 wrapper if present. A type-370 element yields a
        // VarRefNode.
        switch (element.getType()) {
        case 343:
            XQueryASTWrapperNode child = element.getChildren().get(0);
            if (child.getType() == 298) { // choose the actual child
                child = child.getChildren().get(0);
            }
            if (child.getType() == 370) {
                node = new RelativePathExprNode(nodes, element, parent, child,
                        refKind);
            }
            break;
        case 370:
            node = new VarRefNode(nodes, element, parent, refKind);
            break;
        default:
            break;
        }

        // A created node is attached to parent and appended to the flat list, and its subtree is
        // not searched further. Otherwise every AST child is scanned with the same parent, so
        // inputs nested at any depth attach to the one network node.
        if (node != null) {
            parent.addChild(node);
            nodes.add(node);
        } else {
            for (XQueryASTWrapperNode child : element.getChildren()) {
                findInputs(nodes, child, parent, refKind);
            }
        }
    }

    // Command processing in AbstractNwNode
    //

    public abstract class CommandProcessableAction extends AbstractAction {
        protected ICommandProcessor m_cmdProc = null;

        protected CommandProcessableAction(ICommandProcessor cmdProc, String actionName) {
            super(actionName);
            m_cmdProc = cmdProc;
        }

        /**
         * Values are stored under the class's fully qualified name, so
         * getValue(INetworkEditor.class) reads what putValue(INetworkEditor.class, editor) wrote.
         * A stored value of another type makes cast throw ClassCastException.
         */
        public <Value> Value getValue(Class<Value> valueClass) {
            Object valueObj = getValue(valueClass.getName());

            if (valueObj == null) {
                return null;
            }

            return valueClass.cast(valueObj);
        }

        public <Value> void putValue(Class<Value> valueClass, Value val) {
            putValue(valueClass.getName(), val);
        }
    }

    protected class RemoveAction extends CommandProcessableAction {
        private static final long serialVersionUID = 0L;

        RemoveAction(ICommandProcessor cmdStack) {
            super(cmdStack, I18NXQueryUtils.getResource("remove.item"));
        }

        @Override
        public boolean isEnabled() {
            if (!super.isEnabled()) {
                return false;
            }

            // The deletion changes are computed only to test whether removal would do anything; an
            // empty list disables the action.
            List<CodeChange> changes = XQFunctionNetwork.delete(AbstractNwNode.this, true);

            return !changes.isEmpty();
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // The changes are recomputed rather than taken from isEnabled, so they reflect the
            // network at the moment of the action.
            List<CodeChange> changes = XQFunctionNetwork.delete(AbstractNwNode.this, true);

            // The network editor must already be stored in this action's values under
            // INetworkEditor; otherwise commitChanges is called on null.
            INetworkEditor editor = getValue(INetworkEditor.class);
            editor.commitChanges(m_cmdProc, changes);
        }
    }

    protected class CloneAction extends CommandProcessableAction {
        private static final long serialVersionUID = 0L;

        CloneAction(ICommandProcessor cs) {
            super(cs, I18NXQueryUtils.getResource("clone"));
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // A null change means nothing was cloned, and nothing is committed.
            CodeChange c = AbstractListEditor.doClone(AbstractNwNode.this);
            if (c != null) {
                List<CodeChange> changes = new ArrayList<CodeChange>(1);
                changes.add(c);

                INetworkEditor editor = getValue(INetworkEditor.class);
                editor.commitChanges(m_cmdProc, changes);
            }
        }
    }

    protected class InsertIfThenElse extends CommandProcessableAction {
        private static final long serialVersionUID = 0L;

        InsertIfThenElse(ICommandProcessor cs) {
            super(cs, I18NXQueryUtils.getResource("make.conditional"));
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            INodeEditor ed = AbstractNwNode.this.getEditor();
            // The node's editor builds the change that wraps this node in a conditional; null
            // means there is nothing to commit.
            CodeChange c = ed.insertIfThenElse();
            if (c != null) {
                List<CodeChange> changes = new ArrayList<CodeChange>(1);
                changes.add(c);

                INetworkEditor editor = getValue(INetworkEditor.class);
                editor.commitChanges(m_cmdProc, changes);
            }
        }
    }

    /**
     * Each call returns a new action bound to this node.
     */
    public RemoveAction getRemoveElementAction(ICommandProcessor cmdStack) {
        return new RemoveAction(cmdStack);
    }
}
