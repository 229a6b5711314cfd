/*
 * Creates the value objects that record what is selected in the mapper, one class for each kind of
 * selection. Each public factory method calls a package-private constructor. The constructor turns
 * the JTree and TreePath it is given into a path string through FcMapperTreeViewState, so an
 * object keeps only strings, flags and numbers rather than tree nodes. getType reports which
 * ISelectable.Type an object belongs to. equals compares exactly the fields that identify a
 * selection, and the selection manager's contains and remove calls on its metadata lists rely on
 * that comparison.
 */
package oracle.xquery.mapper.core.ui.mapper.selection;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperTreeViewState;

/**
 * Builds selection metadata objects.
 */
public class SelectionMetadataFactory {


    public static ISelectionMetadata getReturnTreeNodeMetadata(JTree tgtTree, TreePath tgtPath) {
        return new ReturnTreeNodeMetadata(tgtTree, tgtPath);
    }


    public static ISelectionMetadata getFunctionChainMetadata(JTree tgtTree, TreePath tgtPath) {
        return new FunctionChainMetadata(tgtTree, tgtPath);
    }


    /**
     * The variable name is kept beside the two paths, so two links between the same source and
     * target nodes under different variable names stay separate selections.
     */
    public static ISelectionMetadata getMappingLinkMetadata(JTree srcTree, TreePath srcPath, JTree tgtTree, TreePath tgtPath, String varName) {
        return new MappingLinkMetadata(srcTree, srcPath, tgtTree, tgtPath, varName);
    }


    /**
     * Builds a link that ends at a target node, identified by the target path and the function
     * signature; no source path is kept for this kind.
     */
    public static ISelectionMetadata getTxToTargetLinkMetadat(JTree tgtTree, TreePath tgtPath, String fnSignature) {
        return new TxToTargetLinkMetadata(tgtTree, tgtPath, fnSignature);
    }


    /**
     * argumentIndex separates links from one source node into different arguments of the same
     * function, so argument index 0 and argument index 1 give objects that are not equal.
     */
    public static ISelectionMetadata getSourceToTxLinkMetadata(JTree srcTree, TreePath srcPath, JTree tgtTree,
                                                               TreePath tgtPath, String fnSignature, int argumentIndex) {
        return new SourceToTxLinkMetadata(srcTree, srcPath, tgtTree, tgtPath, fnSignature, argumentIndex);
    }


    /**
     * isBracket is stored as given and takes part in equality, so the two flag values at one
     * target path are two different selections.
     */
    public static ISelectionMetadata getFLWRIndicatorMetadata(JTree tgtTree, TreePath tgtPath,
                                                              boolean isBracket) {
        return new ScopeTreeMetadata(tgtTree, tgtPath, isBracket);
    }


    public static ISelectionMetadata getWhereOrderByBulbMetadata(JTree tgtTree, TreePath tgtPath,
                                                                 int index, boolean isWhere) {
        return new WhereOrderByBulbMetadata(tgtTree, tgtPath, index, isWhere);
    }


    /**
     * Selection of a node in the target tree, identified only by its target path string.
     * FunctionChainMetadata and the link classes extend it to reuse that path and its getter.
     */
    public static class ReturnTreeNodeMetadata  implements ISelectionMetadata {

        ReturnTreeNodeMetadata(JTree tree, TreePath tgtPath) {
            // The last argument is false here and for every target path in this class, while the
            // two source paths pass true.
            m_tgtPath = FcMapperTreeViewState.convertPathToString(tree, tgtPath, false);
        }


        public String getTargetPath() {
            return m_tgtPath;
        }


        public ISelectable.Type getType() {
            return ISelectable.Type.TREENODE;
        }


        public boolean equals(Object o) {
            // An exact class match is used rather than instanceof, so a subclass instance such as
            // FunctionChainMetadata never equals a ReturnTreeNodeMetadata, even when both have the
            // same path.
            if (o.getClass().equals(ReturnTreeNodeMetadata.class)) {
                ReturnTreeNodeMetadata o_data = (ReturnTreeNodeMetadata)o;
                return getType() == o_data.getType() &&
                       CommonUtils.nullEquals(m_tgtPath, o_data.m_tgtPath);
            }
            return false;
        }


        private String m_tgtPath;
    }


    /**
     * Identified by a target path like a tree node, but reported as FUNCTION_CHAIN.
     */
    public static class FunctionChainMetadata extends ReturnTreeNodeMetadata {

        FunctionChainMetadata(JTree tree, TreePath tgtPath) {
            super(tree, tgtPath);
        }


        public ISelectable.Type getType() {
            return ISelectable.Type.FUNCTION_CHAIN;
        }


        public boolean equals(Object o) {
            if (o.getClass().equals(FunctionChainMetadata.class)) {
                FunctionChainMetadata o_data = (FunctionChainMetadata)o;

                return getType() == o_data.getType() &&
                       CommonUtils.nullEquals(getTargetPath(), o_data.getTargetPath());
            }
            return false;
        }
    }


    /**
     * Common parent of the link kinds. It adds no fields, keeps the inherited target path and
     * changes only the type to LINK_SRC_TGT, which each subclass reports.
     */
    public static class BaseLinkMetadata extends ReturnTreeNodeMetadata {
        BaseLinkMetadata(JTree tree, TreePath tgtPath) {
            super(tree, tgtPath);
        }


        public ISelectable.Type getType() {
            return ISelectable.Type.LINK_SRC_TGT;
        }

    }


    public static class MappingLinkMetadata extends BaseLinkMetadata  {

        MappingLinkMetadata(JTree srcTree, TreePath srcPath,
                            JTree tgtTree, TreePath tgtPath, String varName) {

            super(tgtTree, tgtPath);
            // The source path is converted with true, unlike the target path set by the super
            // call.
            m_srcPath = FcMapperTreeViewState.convertPathToString(srcTree, srcPath, true);
            m_varName = varName;
        }


        public String getSourcePath() {
            return m_srcPath;
        }


        public boolean equals(Object o) {
            if (o.getClass().equals(MappingLinkMetadata.class)) {
                MappingLinkMetadata o_data = (MappingLinkMetadata)o;

                if (getType() == o_data.getType() &&
                    CommonUtils.nullEquals(getSourcePath(), o_data.getSourcePath()) &&
                    CommonUtils.nullEquals(getTargetPath(), o_data.getTargetPath())) {

                    return CommonUtils.nullEquals(m_varName, o_data.m_varName);
                }
            }

            return false;
        }


        private String m_srcPath, m_varName;
    }


    public static class TxToTargetLinkMetadata extends BaseLinkMetadata  {
        TxToTargetLinkMetadata(JTree tgtTree, TreePath tgtPath,
                               String fnSignature) {

            super(tgtTree, tgtPath);
            m_fnSignature = fnSignature;
        }


        public boolean equals(Object o) {
            if (o.getClass().equals(TxToTargetLinkMetadata.class)) {
                TxToTargetLinkMetadata o_data = (TxToTargetLinkMetadata)o;

                // The signature is compared first and then the target path; no source path is
                // involved, since this kind stores none.
                if (getType() == o_data.getType() && CommonUtils.nullEquals(m_fnSignature, o_data.m_fnSignature))
                    return CommonUtils.nullEquals(getTargetPath(), o_data.getTargetPath());
            }
            return false;
        }

        /**
         * Protected so that SourceToTxLinkMetadata can compare the signature directly in its own
         * equals.
         */
        protected String m_fnSignature;
    }


    public static class SourceToTxLinkMetadata extends TxToTargetLinkMetadata  {
        SourceToTxLinkMetadata(JTree srcTree, TreePath srcPath,
                               JTree tgtTree, TreePath tgtPath,
                               String fnSignature, int argumentIndex) {
            // The signature and target path are kept by the parent; this class adds the source
            // path and the argument index.
            super(tgtTree, tgtPath, fnSignature);

            m_srcPath = FcMapperTreeViewState.convertPathToString(srcTree, srcPath, true);
            m_argumentIndex = argumentIndex;
        }


        public String getSourcePath() {
            return m_srcPath;
        }


        /**
         * Does not call the parent equals, whose exact class test would return false for this
         * subclass. It checks type, both paths and the signature itself, then the argument index.
         */
        public boolean equals(Object o) {
            if (o.getClass().equals(SourceToTxLinkMetadata.class)) {
                SourceToTxLinkMetadata o_data = (SourceToTxLinkMetadata)o;

                if (getType() == o_data.getType() &&
                    CommonUtils.nullEquals(getSourcePath(), o_data.getSourcePath()) &&
                    CommonUtils.nullEquals(getTargetPath(), o_data.getTargetPath()) &&
                    CommonUtils.nullEquals(m_fnSignature, o_data.m_fnSignature))  {

                    return m_argumentIndex == o_data.m_argumentIndex;
                }
            }

            return false;
        }

        private int m_argumentIndex;
        private String m_srcPath;
    }


    public static class ScopeLinkMetadata extends BaseLinkMetadata {
        ScopeLinkMetadata(JTree tgtTree, TreePath tgtPath) {
            super(tgtTree, tgtPath);
        }
    }


    /**
     * Selection of a FLWR indicator at a target path. It does not extend ReturnTreeNodeMetadata,
     * so it holds its own path field.
     */
    public static class ScopeTreeMetadata implements ISelectionMetadata {
        ScopeTreeMetadata(JTree tgtTree, TreePath tgtPath, boolean isBracket) {
            m_tgtPath = FcMapperTreeViewState.convertPathToString(tgtTree, tgtPath, false);
            m_isBracket = isBracket;
        }


        public ISelectable.Type getType() {
            return ISelectable.Type.FLWR;
        }


        public String getTargetPath() {
            return m_tgtPath;
        }


        public boolean isBracket() {
            return m_isBracket;
        }


        /**
         * Always 0 for a FLWR indicator, while WhereOrderByBulbMetadata returns its stored index
         * from the same method.
         */
        public int getIndex() {
            return 0;
        }


        public boolean equals(Object o) {
            // No type check is needed, because the class match already fixes the type to FLWR; the
            // path and then the bracket flag decide.
            if (o.getClass().equals(ScopeTreeMetadata.class) &&
                CommonUtils.nullEquals(m_tgtPath, ((ScopeTreeMetadata)o).m_tgtPath)) {
                return m_isBracket == ((ScopeTreeMetadata)o).m_isBracket;
            }
            return false;
        }


        private boolean m_isBracket;
        private String m_tgtPath;
    }


    /**
     * Selection of a where or order-by condition at a target path. isWhere tells which of the two
     * it is and index picks the entry, so entry 1 of a where and entry 1 of an order-by at the
     * same path are different selections.
     */
    public static class WhereOrderByBulbMetadata implements ISelectionMetadata {
        WhereOrderByBulbMetadata(JTree tgtTree, TreePath tgtPath, int index, boolean isWhere) {
            m_tgtPath = FcMapperTreeViewState.convertPathToString(tgtTree, tgtPath, false);
            m_index = index;
            m_isWhere = isWhere;
        }


        public ISelectable.Type getType() {
            return ISelectable.Type.CONDITION;
        }


        public String getTargetPath() {
            return m_tgtPath;
        }


        public boolean isWhere() {
            return m_isWhere;
        }


        public int getIndex() {
            return m_index;
        }


        public boolean equals(Object obj) {
            if (obj.getClass().equals(WhereOrderByBulbMetadata.class)) {
                WhereOrderByBulbMetadata o_data = (WhereOrderByBulbMetadata)obj;

                if (CommonUtils.nullEquals(m_tgtPath, o_data.m_tgtPath) &&
                    this.m_isWhere == o_data.m_isWhere) {
                    return m_index == o_data.m_index;
                }
            }
            return false;
        }


        private String m_tgtPath;
        private boolean m_isWhere;
        private int m_index;
    }
}
