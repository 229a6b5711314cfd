/*
 * Builds the selectable objects for the network editor: links, where or order-by condition bulbs,
 * tree paths under a return node, function chain containers and FLWR indicators. Each factory
 * method calls the private constructor of one nested class, and all five classes extend
 * BaseSelection, which holds the editor and the selection metadata. Each selection gives a type, a
 * string store key, and equals and hashCode built only from the items it wraps, never from the
 * editor or metadata, so matching selections can be found in hash-based collections.
 */
package oracle.xquery.mapper.core.ui.common.mapper.model;

import javax.swing.tree.TreePath;

import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.mapper.network.ILink;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.ui.mapper.model.functionstree.FunctionsContainerModel;
import oracle.xquery.mapper.core.ui.mapper.selection.ISelectable;
import oracle.xquery.mapper.core.ui.mapper.selection.ISelectionMetadata;
import oracle.xquery.mapper.core.ui.mapper.selection.SelectionMetadataFactory;
import oracle.xquery.mapper.core.ui.mapper.util.TreeNodeUtils;

/**
 * for creating ISelectables
 */
public class SelectableFactory {

    /**
     * These methods are the only way to build the selections from outside, because every nested
     * constructor is private.
     */
    public static ISelectable createLinkSelectable(ILink link, INetworkEditor editor,
                                                   ISelectionMetadata selectionMetadata) {
        return new LinkSelection(link, editor, selectionMetadata);
    }

    /**
     * The FLWR node comes first here but second in the constructor call, so the two nodes are
     * swapped when they are passed on.
     */
    public static ISelectable createConditionBulbSelectable(AbstractNwNode flworNode, AbstractNwNode conditionNode,
                                                            INetworkEditor editor,
                                                            ISelectionMetadata selectionMetadata) {
        return new ConditionNodeSelection(conditionNode, flworNode, editor, selectionMetadata);
    }

    /**
     * The path is stored as the target path, which alone forms this selection's store key.
     */
    public static ISelectable createReturnTreeNodeSelectable(AbstractNwNode nodeUnderReturnNode, TreePath path,
                                                             INetworkEditor editor,
                                                             ISelectionMetadata selectionMetadata) {
        return new ReturnTreeNodeSelection(nodeUnderReturnNode, path, editor, selectionMetadata);
    }

    public static ISelectable createFnsContainerSelectable(FunctionsContainerModel fccModel, INetworkEditor editor,
                                                           ISelectionMetadata selectionMetadata) {
        return new FunctionChainSelection(fccModel, editor, selectionMetadata);
    }

    public static ISelectable createFLWRIndicatorSelectable(AbstractNwNode flwrnode, INetworkEditor editor,
                                                            ISelectionMetadata selectionMetadata) {
        return new FlowerNodeSelection(flwrnode, editor, selectionMetadata);
    }

    /**
     * Selection of one link, whose equality and hash rest on the link alone.
     */
    public static class LinkSelection extends BaseSelection {
        private ILink m_link;

        private LinkSelection(ILink link, INetworkEditor editor, ISelectionMetadata selectionMetadata) {
            super(editor, selectionMetadata);
            m_link = link;
        }

        public Type getSelectionType() {
            return Type.LINK_SRC_TGT;
        }

        @Override
        public String getStoreKey() {
            // The key is the parent path's string form followed by the last component, so a path
            // [Root, a, b] gives "[Root, a]b"; a one-element path has a null parent, which becomes
            // the text null in the concatenation.
            TreePath targetPath = m_link.getDestinationPort().getPath();
            return targetPath.getParentPath() + targetPath.getLastPathComponent().toString();
        }

        @Override
        public boolean equals(Object other) {
            // Only the exact class matches, so a subclass instance is never equal; a null argument
            // throws NullPointerException from getClass instead of returning false.
            if (LinkSelection.class.equals(other.getClass())) {
                LinkSelection o = (LinkSelection)other;
                return CommonUtils.nullEquals(m_link, o.m_link);
            }
            return false;
        }

        public ILink getLink() {
            return m_link;
        }

        @Override
        public int hashCode() {
            // A null link hashes to zero.
            int result = m_link != null ? m_link.hashCode() : 0;
            return result;
        }
    }

    /**
     * Selection of a where or order-by bulb on a FLWR node; the where flag is read once from the
     * metadata when the object is built.
     */
    public static class ConditionNodeSelection extends BaseSelection {
        private boolean m_isWhere;
        private AbstractNwNode m_flwrNode;

        private ConditionNodeSelection(AbstractNwNode conditionNode, AbstractNwNode flwrNode, INetworkEditor editor,
                                       ISelectionMetadata selectionMetadata) {
            super(editor, selectionMetadata);
            // The metadata must be a WhereOrderByBulbMetadata, or this cast throws
            // ClassCastException.
            m_isWhere = ((SelectionMetadataFactory.WhereOrderByBulbMetadata)selectionMetadata).isWhere();
            m_conditionNode = conditionNode;
            m_flwrNode = flwrNode;
        }

        public Type getSelectionType() {
            return Type.CONDITION;
        }

        /**
         * For a where bulb on a FLWR path [R, f] the key is "where[R, f]f", since the last
         * component is added again after the path's string form.
         */
        @Override
        public String getStoreKey() {
            // Both where and order-by keys include the FLWR node's path and last component.
            return (isWhere() ? "where" :
                   "orderby") + m_flwrNode.getPath().toString() + m_flwrNode.getPath().getLastPathComponent();
        }

        public AbstractNwNode getConditionNode() {
            return m_conditionNode;
        }

        public AbstractNwNode getFLWRNode() {
            return m_flwrNode;
        }

        public boolean isWhere() {
            return m_isWhere;
        }

        private AbstractNwNode m_conditionNode;


        /**
         * Equality compares the condition node and the FLWR node but not the where flag, so bulbs
         * that differ only in that flag are equal.
         */
        @Override
        public boolean equals(Object other) {
            if (ConditionNodeSelection.class.equals(other.getClass())) {
                ConditionNodeSelection o = (ConditionNodeSelection)other;
                return CommonUtils.nullEquals(m_conditionNode, o.m_conditionNode) &&
                       CommonUtils.nullEquals(m_flwrNode, o.m_flwrNode);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Joins both node hashes with the multiplier 31, using zero for each null field, so
            // equal selections always get equal hashes.
            int result = m_conditionNode != null ? m_conditionNode.hashCode() : 0;
            result = 31 * result + (m_flwrNode != null ? m_flwrNode.hashCode() : 0);
            return result;
        }

    }

    /**
     * Selection of a FLWR indicator, whose equality and hash rest on the FLWR node alone.
     */
    public static class FlowerNodeSelection extends BaseSelection {
        private FlowerNodeSelection(AbstractNwNode flwrNode, INetworkEditor editor, ISelectionMetadata selectionMetadata) {
            super(editor, selectionMetadata);
            m_flwrNode = flwrNode;
        }

        public Type getSelectionType() {
            return Type.FLWR;
        }

        @Override
        public String getStoreKey() {
            return "";//No Storing of FLWR selection
        }

        public AbstractNwNode getFLWRNode() {
            return m_flwrNode;
        }

        @Override
        public boolean equals(Object other) {
            if (FlowerNodeSelection.class.equals(other.getClass())) {
                FlowerNodeSelection o = (FlowerNodeSelection)other;
                return CommonUtils.nullEquals(m_flwrNode, o.m_flwrNode);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return m_flwrNode != null ? m_flwrNode.hashCode() : 0;
        }

        private AbstractNwNode m_flwrNode;
    }

    /**
     * Selection of a target tree path under a return node; the network node and the path must both
     * match for two selections to be equal.
     */
    public static class ReturnTreeNodeSelection extends BaseSelection {
        private AbstractNwNode m_nodeUnderReturnNode;
        private TreePath m_tgtPath;

        private ReturnTreeNodeSelection(AbstractNwNode nodeUnderReturnNode, TreePath tgPath, INetworkEditor editor,
                                        ISelectionMetadata selectionMetadata) {
            super(editor, selectionMetadata);
            m_nodeUnderReturnNode = nodeUnderReturnNode;
            m_tgtPath = tgPath;
        }

        public Type getSelectionType() {
            return Type.TREENODE;
        }

        @Override
        public String getStoreKey() {
            // The key depends only on the path, so selections with the same path but different
            // nodes share a key while not being equal.
            return TreeNodeUtils.getPathToRootAsString(m_tgtPath);
        }

        public AbstractNwNode getSelectedNode() {
            return m_nodeUnderReturnNode;
        }

        public TreePath getSelectedTreePath() {
            return m_tgtPath;
        }

        @Override
        public boolean equals(Object other) {
            // The same exact-class test as the other selections, with the operands swapped.
            if (other.getClass().equals(ReturnTreeNodeSelection.class)) {
                ReturnTreeNodeSelection o = (ReturnTreeNodeSelection)other;
                return (CommonUtils.nullEquals(m_nodeUnderReturnNode, o.m_nodeUnderReturnNode) &&
                        CommonUtils.nullEquals(m_tgtPath, o.m_tgtPath));
            }
            return false;
        }

        @Override
        public int hashCode() {
            int result = m_nodeUnderReturnNode != null ? m_nodeUnderReturnNode.hashCode() : 0;
            result = 31 * result + (m_tgtPath != null ? m_tgtPath.hashCode() : 0);
            return result;
        }
    }

    /**
     * Selection of a function chain container, identified by its FunctionsContainerModel.
     */
    public static class FunctionChainSelection extends BaseSelection {
        private FunctionChainSelection(FunctionsContainerModel fccModel, INetworkEditor editor,
                                       ISelectionMetadata selectionMetadata) {
            super(editor, selectionMetadata);
            m_fccModel = fccModel;
        }

        public Type getSelectionType() {
            return Type.FUNCTION_CHAIN;
        }

        @Override
        public String getStoreKey() {
            // Only FunctionChainMetadata supplies a key, its target path; any other metadata, null
            // included, fails instanceof and gives an empty key.
            if (m_selectionMetadata instanceof SelectionMetadataFactory.FunctionChainMetadata) {
                return ((SelectionMetadataFactory.FunctionChainMetadata)m_selectionMetadata).getTargetPath();
            }
            return "";
        }

        public FunctionsContainerModel getFunctionsModel() {
            return m_fccModel;
        }

        @Override
        public boolean equals(Object other) {
            if (FunctionChainSelection.class.equals(other.getClass())) {
                FunctionChainSelection o = (FunctionChainSelection)other;
                return CommonUtils.nullEquals(m_fccModel, o.m_fccModel);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return m_fccModel != null ? m_fccModel.hashCode() : 0;
        }

        private FunctionsContainerModel m_fccModel;
    }

    /**
     * Shared base for every selection; its fields are protected so subclasses such as
     * FunctionChainSelection can read the metadata directly.
     */
    private abstract static class BaseSelection implements ISelectable {
        protected BaseSelection(INetworkEditor editor, ISelectionMetadata selectionMetadata) {
            m_editor = editor;
            m_selectionMetadata = selectionMetadata;
        }

        public INetworkEditor getNetworkEditor() {
            return m_editor;
        }

        public ISelectionMetadata getSelectionMetadata() {
            return m_selectionMetadata;
        }

        protected INetworkEditor m_editor;
        protected ISelectionMetadata m_selectionMetadata;
    }
}
