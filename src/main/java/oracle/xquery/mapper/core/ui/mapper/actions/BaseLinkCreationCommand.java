/*
 * Turns one drag gesture, from a source tree path to a target, a function box, a flow marker or
 * another source, into an editing command on the XQuery mapping network. getLinkAction chooses one
 * nested command class from the layout and a chain of static situation tests, and canExecute and
 * execute each build a fresh command from it. A command is first run against the editor's test
 * editor and its change list validated, then its rollback actions are undone in reverse order.
 * Only after that check passes does execute run the same command on the real editor and return its
 * changes. setMappingMode must be called before a check for the overwrite or add-as-child modes to
 * be considered.
 */
package oracle.xquery.mapper.core.ui.mapper.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.INetworkEditorProvider;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.IXQNetworkEditor;
import oracle.xquery.mapper.core.mapper.network.impl.XQFunctionNetwork;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.GroupByNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ReferableNode;
import oracle.xquery.mapper.core.mapper.type.IPlaceHolderTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.util.TreeNodeUtil;
import oracle.xquery.mapper.core.mapper.type.util.TypeUtil;
import oracle.xquery.mapper.core.ui.common.commands.IExecutableCommand;
import oracle.xquery.mapper.core.ui.mapper.util.TreeNodeUtils;

/**
 * Holds one drag's source node and path, target node and path, layout, mode and first-link flag;
 * each check or run builds a new nested command from them, so this object keeps no result between
 * calls.
 */
public class BaseLinkCreationCommand implements IExecutableCommand {

    /**
     * The layout picks the branch of getLinkAction: only SOURCE_2_TARGET consults the mapping mode
     * and tries several link kinds, while each of the other three allows a single command kind.
     */
    public enum LinkLayout {

        SOURCE_2_TARGET,
        SOURCE_2_FUNCTION_BOX,
        SOURCE_2_FLOW_MARKER,
        SOURCE_2_SOURCE
    }

    ;
    protected INetworkEditorProvider m_editorProvider;
    /**
     * Stays null until setMappingMode is called; while null, neither the overwrite nor the
     * add-as-child branch can match, so the type-based checks decide.
     */
    protected MappingMode m_mappingMode;
    protected ReferableNode m_srcNode;
    protected AbstractNwNode m_targetNode;
    protected TreePath m_sourceTreePath;
    protected TreePath m_destinationTreePath;
    /**
     * Forwarded only to the content, induced and simple-type loop commands, which are the ones
     * built with the five-argument constructor.
     */
    protected boolean m_isFirstLink;
    /**
     * Part of the choice in getLinkAction but compared by neither equals nor hashCode.
     */
    protected LinkLayout mLinkLayout;

    public BaseLinkCreationCommand(INetworkEditorProvider editorProvider, LinkLayout ll,
            ReferableNode srcNode, TreePath sourceTreePath,
            AbstractNwNode targetNode, TreePath targetTreePath, boolean isFirstLink) {
        m_editorProvider = editorProvider;
        mLinkLayout = ll;
        m_srcNode = srcNode;
        m_sourceTreePath = sourceTreePath;
        m_targetNode = targetNode;
        m_destinationTreePath = targetTreePath;
        m_isFirstLink = isFirstLink;
    }

    /**
     * False when there is no editor or no matching situation, or when the trial run on the test
     * editor fails validation.
     */
    public boolean canExecute() {
        if (getNetworkEditor() == null) {
            return false;
        }
        AbstractLinkCommand action = getLinkAction();
        return (action != null) ? action.canExecute(getNetworkEditor()) : false;
    }

    /**
     * The trial check is repeated on the new command before the real run, so the real editor is
     * written only when validation passes. The trial's finally block clears m_changes and runs the
     * rollbacks, so the real run starts clean.
     */
    public List<CodeChange> execute() {
        if (getNetworkEditor() == null) {
            return Collections.emptyList();
        }
        AbstractLinkCommand executedCommand = getLinkAction();
        if (executedCommand != null && executedCommand.canExecute(getNetworkEditor())) {
            executedCommand.execute(getNetworkEditor());
            // This list comes from the real run, because canExecute reset m_changes to null after
            // its trial.
            return executedCommand.m_changes;
        }
        return Collections.emptyList();
    }

    protected INetworkEditor getNetworkEditor() {
        // Resolved on every call, so a provider that swaps its editor is followed without
        // rebuilding this object.
        return (m_editorProvider == null) ? null : m_editorProvider.getEditor();
    }

    public void setMappingMode(MappingMode mode) {
        m_mappingMode = mode;
    }

    protected AbstractLinkCommand getLinkAction() {
        AbstractLinkCommand command = null;
        // The predicates cast path components to IXQTreeTypeNode or TreeNode and dereference nodes
        // without null checks, for example src in isModifyScopeSituation. Any exception here
        // yields null, which the callers read as no possible link.
        try {
            if (mLinkLayout == null || m_targetNode == null) {
                return null;
            }
            switch (mLinkLayout) {
                case SOURCE_2_TARGET:
                    // The checks run in priority order and the first match wins: overwrite mode,
                    // add-as-child mode, scope change, content, induced, then simple-type loop.
                    // For example, a FOR_LET_EXPR root dropped on an ordinary target outside
                    // overwrite mode becomes a scope change even if a content link would also fit.
                    // If nothing matches, command stays null.
                    if (isOverwriteModeSituation(m_mappingMode, m_sourceTreePath,
                            m_destinationTreePath)) {
                        command = new OverWriteLinkCommand(m_srcNode, m_sourceTreePath, m_targetNode,
                                m_destinationTreePath);
                    } else if (m_mappingMode == MappingMode.ADD_AS_CHILD
                            && m_sourceTreePath != null && m_destinationTreePath != null) {
                        // Chosen from the mode and non-null paths alone; whether the types fit is
                        // left to validation of the trial run.
                        command = new AddAsChildCommand(m_srcNode, m_sourceTreePath, m_targetNode,
                                m_destinationTreePath);
                    } else if (isModifyScopeSituation(m_srcNode, m_sourceTreePath,
                            m_targetNode, m_destinationTreePath)) {
                        command = new ModifyScopeCommand(m_srcNode, m_sourceTreePath, m_targetNode,
                                m_destinationTreePath);
                    } else if (isContentLinkSituation(m_sourceTreePath, m_targetNode,
                            m_destinationTreePath)) {
                        command = new ContentLinkCommand(m_srcNode, m_sourceTreePath, m_targetNode,
                                m_destinationTreePath, m_isFirstLink);
                    } else if (isInducedLinkSituation(m_srcNode, m_sourceTreePath, m_targetNode,
                            m_destinationTreePath)) {
                        command = new InducedLinkCommand(m_srcNode, m_sourceTreePath, m_targetNode,
                                m_destinationTreePath, m_isFirstLink);
                    } else if (isLoopOnSimpleTypeSituation(m_sourceTreePath, m_targetNode,
                            m_destinationTreePath)) {
                        // Reached only when neither a content link nor an induced link applies, so
                        // a repeating destination gets a loop only for sources those tests
                        // rejected.
                        command = new SimpleTypeLoopLinkCommand(m_srcNode, m_sourceTreePath,
                                m_targetNode, m_destinationTreePath, m_isFirstLink);
                    }
                    break;
                case SOURCE_2_FLOW_MARKER:
                    // A for or let dropped on a FLWOR bracket moves into that scope.
                    if (isModifyScopeSituation(m_srcNode, m_sourceTreePath, m_targetNode,
                            m_destinationTreePath)) {
                        command = new ModifyScopeCommand(m_srcNode, m_sourceTreePath, m_targetNode,
                                m_destinationTreePath);
                    }
                    break;
                case SOURCE_2_FUNCTION_BOX:
                    if (isFunctionArgumentLinkSituation(m_srcNode, m_sourceTreePath, m_targetNode,
                            m_destinationTreePath)) {
                        // No destination path is passed, because the predicate matches only when
                        // it is null; the command picks the argument slot itself.
                        command = new BaseLinkCreationCommand.FunctionArgumentLinkCommand(m_srcNode,
                                m_sourceTreePath, m_targetNode);
                    }
                    break;
                case SOURCE_2_SOURCE:
                    // A join needs both ends to be FOR_LET_EXPR or PARAMETER nodes whose paths end
                    // in leaves.
                    if (isJoinLinkSituation(m_srcNode, m_sourceTreePath, m_targetNode,
                            m_destinationTreePath)) {
                        command = new JoinLinkCommand(m_srcNode, m_sourceTreePath, m_targetNode,
                                m_destinationTreePath);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            return null;
        }
        return command;
    }

    /**
     * Compares provider, mode, both nodes and both paths with null-aware equals, plus the
     * first-link flag; two nulls count as equal through the identity test.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final BaseLinkCreationCommand other = (BaseLinkCreationCommand) obj;
        if (this.m_editorProvider != other.m_editorProvider
                && (this.m_editorProvider == null || !this.m_editorProvider.equals(
                        other.m_editorProvider))) {
            return false;
        }
        if (this.m_mappingMode != other.m_mappingMode
                && (this.m_mappingMode == null || !this.m_mappingMode.equals(other.m_mappingMode))) {
            return false;
        }
        if (this.m_srcNode != other.m_srcNode && (this.m_srcNode == null || !this.m_srcNode.equals(
                other.m_srcNode))) {
            return false;
        }
        if (this.m_targetNode != other.m_targetNode && (this.m_targetNode == null
                || !this.m_targetNode.equals(other.m_targetNode))) {
            return false;
        }
        if (this.m_sourceTreePath != other.m_sourceTreePath
                && (this.m_sourceTreePath == null || !this.m_sourceTreePath.equals(
                        other.m_sourceTreePath))) {
            return false;
        }
        if (this.m_destinationTreePath != other.m_destinationTreePath
                && (this.m_destinationTreePath == null || !this.m_destinationTreePath.equals(
                        other.m_destinationTreePath))) {
            return false;
        }
        if (this.m_isFirstLink != other.m_isFirstLink) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same seven fields as equals, multiplying by 97 before each one, with int
        // overflow wrapping. A null field adds 0 and the flag adds 1 when true, so with every
        // reference null and the flag set the result is 7 times 97 to the seventh, plus 1, in
        // wrapped int arithmetic.
        int hash = 7;
        hash = 97 * hash + (this.m_editorProvider != null ? this.m_editorProvider.hashCode() : 0);
        hash = 97 * hash + (this.m_mappingMode != null ? this.m_mappingMode.hashCode() : 0);
        hash = 97 * hash + (this.m_srcNode != null ? this.m_srcNode.hashCode() : 0);
        hash = 97 * hash + (this.m_targetNode != null ? this.m_targetNode.hashCode() : 0);
        hash = 97 * hash
                + (this.m_sourceTreePath != null ? this.m_sourceTreePath.hashCode() : 0);
        hash = 97 * hash + (this.m_destinationTreePath != null ? this.m_destinationTreePath
                .hashCode() : 0);
        hash = 97 * hash + (this.m_isFirstLink ? 1 : 0);
        return hash;
    }

    /**
     * Situation between source and destination of Overwrite Mode In this Mode, any type mapping is
     * allowed
     *
     * @return TRUE if Overwrite Situation is present FALSE in all other cases
     */
    static boolean isOverwriteModeSituation(MappingMode mode, TreePath srcPath, TreePath dstPath) {
        // Only the mode and the presence of both paths are checked; neither node is inspected.
        if (mode == MappingMode.OVERWRITE
                && srcPath != null && dstPath != null) {
            return true;
        }
        return false;

    }

    /**
     * True only when a FOR_LET_EXPR is dragged by its root, meaning the last source path component
     * is the very object returned by getTreeType (identity, not equals). The target may be
     * anything but another for/let, a group-by or a parameter, and it needs a path. A null src or
     * dst throws, which getLinkAction turns into null.
     */
    static boolean isModifyScopeSituation(INwNode src, TreePath srcPath, INwNode dst,
            TreePath dstPath) {
        return (src.getNodeType() == INwNode.NodeType.FOR_LET_EXPR
                && srcPath != null
                && (src.getTreeType() == srcPath.getLastPathComponent())
                && dstPath != null)
                && (dst.getNodeType() != INwNode.NodeType.FOR_LET_EXPR
                && dst.getNodeType() != INwNode.NodeType.GROUPBY
                && dst.getNodeType() != INwNode.NodeType.PARAMETER);
    }

    /**
     * Function argument situation is present if a func call is the target and no destination
     * path is given
     *
     * @return TRUE if situation is present FALSE in all other cases
     */
    static boolean isFunctionArgumentLinkSituation(INwNode src, TreePath srcPath, INwNode dst,
            TreePath dstPath) {
        // A source path is required even though only a FUNCTION_CALL target and a null destination
        // path decide the result; the cast below throws if the path does not end in an
        // IXQTreeTypeNode.
        if (srcPath == null) {
            return false;
        }
        IXQTreeTypeNode srcType = (IXQTreeTypeNode) srcPath.getLastPathComponent();
        return (dstPath == null && src != null && dst != null
                && (dst.getNodeType() == INwNode.NodeType.FUNCTION_CALL));
    }

    /**
     * Join situation is present if source and destination are ForLet or parameter nodes and both
     * paths end in leaves
     *
     * @return TRUE if situation is present FALSE in all other cases
     */
    static boolean isJoinLinkSituation(INwNode src, TreePath srcPath, INwNode dst,
            TreePath dstPath) {
        // Example: a leaf of a for clause dropped on a leaf of a parameter qualifies, while a drop
        // onto a non-leaf element of either does not. The TreeNode casts throw for paths that end
        // in anything else.
        return (src.getNodeType() == INwNode.NodeType.FOR_LET_EXPR
                || src.getNodeType() == INwNode.NodeType.PARAMETER)
                && (dst.getNodeType() == INwNode.NodeType.FOR_LET_EXPR
                || dst.getNodeType() == INwNode.NodeType.PARAMETER)
                && srcPath != null && dstPath != null
                && ((TreeNode) srcPath.getLastPathComponent()).isLeaf()
                && ((TreeNode) dstPath.getLastPathComponent()).isLeaf();
    }

    /**
     * Situation between source and destination to indicate group by.
     *
     * @return TRUE if Group By Situation is present FALSE in all other cases
     */
    static boolean isGroupBySituation(INwNode src, TreePath srcPath, INwNode dst) {
        // A FOR_LET_EXPR source goes on to the type check below. A GROUPBY source does so only
        // when dst is neither itself nor one of its direct children, and any other source kind
        // gives false.
        if (src.getNodeType() == INwNode.NodeType.FOR_LET_EXPR) {
        } else if (src.getNodeType() == INwNode.NodeType.GROUPBY) {
            if (src == dst || (dst.getParent() != null && src == dst.getParent())) { // no mapping from a group by onto itself or its own children
                return false;
            }
        } else {
            return false;
        }
        IXQTreeTypeNode srcType = (IXQTreeTypeNode) srcPath.getLastPathComponent();
        // The target must be a GROUPBY or GROUPBY2 node and the dragged source type must not be
        // complex.
        if ((dst.getNodeType() == INwNode.NodeType.GROUPBY2
                || dst.getNodeType() == INwNode.NodeType.GROUPBY)
                && !TypeUtil.isComplex(srcType)) {
            return true;
        }
        return false;
    }

    /**
     * There are two ways to qualify, and both need both paths. The first is a non-complex source
     * onto a simple-assignable target or a target whose local name equals AnytypeString. The
     * second holds for any source type: a parentless target node whose tree type is any-type or
     * whose name equals EmptytypeString.
     */
    static boolean isContentLinkSituation(TreePath srcPath, INwNode dst, TreePath dstPath) {
        if ((srcPath != null && dstPath != null)) {
            IXQTreeTypeNode srcType = (IXQTreeTypeNode) srcPath.getLastPathComponent();
            IXQTreeTypeNode dstType = (IXQTreeTypeNode) dstPath.getLastPathComponent();
            // The name falls back from the QName to the content name, and to an empty local name
            // when neither exists, so the string comparisons below never see null.
            QName dstTypeQName = dstType.getQName();
            if (dstTypeQName == null) {
                dstTypeQName = dstType.getContentName();
            }
            String dstName = null;
            if (dstTypeQName != null) {
                dstName = dstTypeQName.getLocalPart();
            } else {
                dstName = "";
            }
            return (!TypeUtil.isComplex(srcType)
                    && (TypeUtil.isSimpleAssignable(dstType)
                    || TreeNodeUtils.AnytypeString.equals(dstName)))
                    || ((dst.getParent() == null)
                    && (((IXQTreeTypeNode) dst.getTreeType()).isAnyType()
                    || TreeNodeUtils.EmptytypeString.equals(dstName)));
        }
        return false;
    }

    static boolean isLoopOnSimpleTypeSituation(TreePath srcPath, INwNode dst, TreePath dstPath) {
        if ((srcPath != null && dstPath != null)) {
            IXQTreeTypeNode srcType = (IXQTreeTypeNode) srcPath.getLastPathComponent();
            IXQTreeTypeNode dstType = (IXQTreeTypeNode) dstPath.getLastPathComponent();
            // Multiplicity is read from the target type when one exists, otherwise from the
            // destination type itself; a destination that cannot repeat cannot take a loop.
            // Example: a simple destination with a null target type and canBeMultiple false gives
            // false.
            IXQTreeTypeNode dstTargetType = dstType.getTargetType();
            if (TypeUtil.isComplex(dstType)) {
                return false;
            }
            if (dstTargetType == null) {
                if (!(dstType.canBeMultiple())) {
                    return false;
                }
            } else if (!(dstTargetType.canBeMultiple())) {
                return false;
            }
            String srcTypeString = null;
            // An atomic simple source type qualifies at once; otherwise the type's string form is
            // kept for the wildcard comparisons below.
            if (srcType.getType() != null) {
                if (srcType.getType().isAtomicSimple()) {
                    return true;
                }
                srcTypeString = srcType.getType().toString();
            }
            // An element or attribute source qualifies if it may repeat, or if its type string
            // equals the any-element or any-attribute name; every other source kind gives false.
            if (srcType.isElement() || srcType.isAttribute()) {
                if (srcType.canBeMultiple()) {
                    return true;
                }
                if (srcTypeString != null
                        && (TreeNodeUtils.AnyElementString
                        .equals(srcTypeString) || TreeNodeUtils.AnyAttributeString
                        .equals(srcTypeString))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Induced link situation: a complex source mapped onto a complex-assignable destination.
     *
     * @return TRUE if Situation is present FALSE in all other situations.
     */
    static boolean isInducedLinkSituation(INwNode src, TreePath srcPath, AbstractNwNode dst,
            TreePath dstPath) {
        if (srcPath != null && dstPath != null) {
            // A placeholder at the end of the destination path stands for an element not yet
            // present, so no network node is resolved for it and only the source kind is checked.
            boolean missingElement = (dstPath.getLastPathComponent() instanceof IPlaceHolderTreeTypeNode);
            IXQTreeTypeNode srcType = (IXQTreeTypeNode) srcPath.getLastPathComponent();
            IXQTreeTypeNode dstType = (IXQTreeTypeNode) dstPath.getLastPathComponent();
            if (!(TypeUtil.isComplex(srcType) && TypeUtil.isComplexAssignable(dstType))) {
                return false;
            }
            // the following node and the source node not allowed at the same time
            EnumSet<INwNode.NodeType> specTypes = EnumSet.of(INwNode.NodeType.FOR_LET_EXPR,
                    INwNode.NodeType.GROUPBY, INwNode.NodeType.GROUP_BY_AS_VAR);
            INwNode.NodeType srcNodeType = src.getNodeType();
            if (missingElement) {
                if (specTypes.contains(srcNodeType)) {
                    return false;
                }
            } else {
                // Drops the first path component before resolving the rest of the path to a node
                // below dst; the result is dereferenced without a null check.
                TreePath cutPath = TreeNodeUtil.cutFirstItem(dstPath);
                INwNode targetNode = XQFunctionNetwork.findNodeForTreePath(dst, cutPath, false);
                INwNode.NodeType dstNodeType = targetNode.getNodeType();
                // Example: a FOR_LET_EXPR source onto a path that resolves to a GROUP_BY_AS_VAR
                // node gives false, and so does any drop that resolves to an ARGUMENT or
                // IF_THEN_ELSE node.
                if (specTypes.contains(srcNodeType) && specTypes.contains(dstNodeType)) {
                    return false;
                }
                if (dstNodeType == INwNode.NodeType.ARGUMENT || dstNodeType == INwNode.NodeType.IF_THEN_ELSE) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Function argument situation on an argument node with a destination path.
     */
    static boolean isFunctionArgumentLinkSituation(final INwNode src, final INwNode dst,
            final TreePath dstPath) {
        // True for any ARGUMENT target that has a path; src is not inspected.
        return dst.getNodeType() == INwNode.NodeType.ARGUMENT
                && dstPath != null;
    }

    /**
     * Add as Child situation is present if a simple, non-parameter source is mapped onto a
     * complex-assignable direct element constructor.
     *
     * @return TRUE if situation is present FALSE in all other cases
     */
    static boolean isAddAsChildSituation(INwNode src, TreePath srcPath, INwNode dst,
            TreePath dstPath) {

        if (srcPath == null || dstPath == null) {
            return false;
        }

        IXQTreeTypeNode srcType = (IXQTreeTypeNode) srcPath.getLastPathComponent();
        IXQTreeTypeNode dstType = (IXQTreeTypeNode) dstPath.getLastPathComponent();

        // The casts above run before any node kind is tested, so a path ending in a
        // non-IXQTreeTypeNode throws even when the node kinds would rule the pair out.
        return (!TypeUtil.isComplex(srcType))
                && (src.getNodeType() != INwNode.NodeType.PARAMETER)
                && (TypeUtil.isComplexAssignable(dstType))
                && (dst.getNodeType() == INwNode.NodeType.DIR_ELEM_CONSTRUCTOR);
    }

    /**
     * Base of the concrete link commands. execute stores the editor's change list in m_changes,
     * and canExecute runs execute against a test editor and validates that list, then resets state
     * so the same object can later run for real.
     */
    protected abstract static class AbstractLinkCommand {

        INwNode m_srcNode;
        INwNode m_dstNode;
        TreePath m_srcPath;
        TreePath m_dstPath;
        /**
         * Null until execute runs, and set back to null after each trial, so undo treats a command
         * that was only tested as having nothing to undo.
         */
        protected List<CodeChange> m_changes = null;
        /**
         * Filled only by commands that record rollbacks during a run, such as InducedLinkCommand;
         * canExecute runs them last to first.
         */
        protected List<AbstractNwNode.RollbackAction> mRollbackActions = null;
        protected boolean m_isFirstLink;

        AbstractLinkCommand(INwNode src, TreePath srcPath, INwNode dst, TreePath dstPath) {
            m_srcNode = src;
            m_srcPath = srcPath;
            m_dstNode = dst;
            m_dstPath = dstPath;
        }

        AbstractLinkCommand(INwNode src, TreePath srcPath, INwNode dst, TreePath dstPath,
                boolean isFirstLink) {
            this(src, srcPath, dst, dstPath);
            m_isFirstLink = isFirstLink;
        }

        abstract void execute(INetworkEditor editor);

        boolean canExecute(INetworkEditor editor) {
            try {
                // The trial edits go to the test editor returned here, not the one passed in; the
                // cast below requires it to be an IXQNetworkEditor.
                editor = editor.getTestEditor();
                execute(editor);
                return ((IXQNetworkEditor) editor).validateChanges(m_changes);
            } finally {
                m_changes = null;
                if (mRollbackActions != null) {
                    for (int index = mRollbackActions.size() - 1; index >= 0; index--) {
                        mRollbackActions.get(index).run();
                    }
                    mRollbackActions = null;
                }
            }
        }

        boolean undo(INetworkEditor editor) {
            // True when nothing is recorded; otherwise the editor's result for undoing the
            // recorded list.
            return m_changes == null || editor.undoChanges(m_changes);
        }
    }

    protected abstract static class AbstractLinkCommand2 extends AbstractLinkCommand {

        AbstractLinkCommand2(INwNode src, TreePath srcPath, INwNode dst, TreePath dstPath) {
            super(src, srcPath, dst, dstPath);
        }

        AbstractLinkCommand2(INwNode src, TreePath srcPath, INwNode dst, TreePath dstPath,
                boolean isFirstLink) {
            super(src, srcPath, dst, dstPath, isFirstLink);
        }

        @Override
        boolean canExecute(INetworkEditor editor) {
            editor = editor.getTestEditor();
            execute(editor);
            return ((IXQNetworkEditor) editor).validateChanges(m_changes);
        }
    }

    private static class FunctionArgumentLinkCommand extends AbstractLinkCommand {

        FunctionArgumentLinkCommand(INwNode src, TreePath srcPath, INwNode dst) {
            super(src, srcPath, dst, null);
        }

        @Override
        void execute(INetworkEditor editor) {
            // The cast holds for commands built by getLinkAction, whose predicate admits only
            // FUNCTION_CALL targets.
            AbstractFunctionCall fnCall = (AbstractFunctionCall) m_dstNode;
            Integer[] incomplete = fnCall.getIncompleteInputs();
            int addIncomplete = fnCall.getAddIncompleteInputs();
            // Tries each incomplete argument slot in the order returned and stops at the first
            // that yields a non-empty change list. Example: with incomplete slots 1 and 3, slot 3
            // is tried only if slot 1 produced nothing.
            for (Integer i : incomplete) {
                AbstractFunctionCall.ArgumentNode argNode = fnCall
                        .getArgumentNodes().get(i);
                m_changes = editor.createFunctionArgumentLink((ReferableNode) m_srcNode, m_srcPath,
                        fnCall, argNode, false);
                if (m_changes != null && !m_changes.isEmpty()) {
                    break;
                }
            }
            // If no listed slot produced changes and getAddIncompleteInputs is positive, the
            // editor is called once more with a null argument node and the flag true.
            if ((m_changes == null || m_changes.isEmpty()) && addIncomplete > 0) {
                m_changes = editor.createFunctionArgumentLink((ReferableNode) m_srcNode, m_srcPath,
                        fnCall, null, true);
            }
        }
    }

    private static class AddAsChildCommand extends AbstractLinkCommand {

        AddAsChildCommand(INwNode src, TreePath srcPath, INwNode dst, TreePath dstPath) {
            super(src, srcPath, dst, dstPath);
        }

        @Override
        void execute(INetworkEditor editor) {
            m_changes = editor.createAddAsChildMappingLink((ReferableNode) m_srcNode, m_srcPath,
                    m_dstNode, m_dstPath);
        }
    }

    private static class InducedLinkCommand extends AbstractLinkCommand {

        InducedLinkCommand(ReferableNode src, TreePath srcPath, AbstractNwNode dst,
                TreePath dstPath, boolean isFirstLink) {
            super(src, srcPath, dst, dstPath, isFirstLink);
            // NB.: Goal of the following code is to re-direct the link
            //      if the target dst is protected by an enclosing expr list
            //      since dst is included in path cut dst path once for processing.
            TreePath remainingPath = TreeNodeUtil.cutFirstItem(dstPath);
            INwNode targetNode = null;
            // A null remaining path makes dst itself the node to test.
            if (remainingPath == null) {
                targetNode = dst;
            } else {
                TreePath cutPath = TreeNodeUtil.cutFirstItem(dstPath);
                targetNode = XQFunctionNetwork.findNodeForTreePath(dst, cutPath, false);
            }
            // Redirects only to an EXPR_LIST with no parent and exactly one child; otherwise
            // m_dstNode stays dst. m_dstPath is left as it was.
            if (targetNode != null
                    && targetNode.getNodeType() == INwNode.NodeType.EXPR_LIST
                    && targetNode.getParent() == null
                    && targetNode.getChildren().size() == 1) {
                m_dstNode = targetNode;
            }
        }

        @Override
        void execute(INetworkEditor editor) {
            // A new list on every run keeps a trial's rollbacks apart from the real run's; the
            // editor receives it to record them, and canExecute undoes what it holds.
            mRollbackActions = new ArrayList<AbstractNwNode.RollbackAction>();
            m_changes = editor.createInducedLink((ReferableNode) m_srcNode, m_srcPath, m_dstNode,
                    m_dstPath, m_isFirstLink, mRollbackActions);
        }
    }

    /**
     * Creates a content link between the source and the destination.
     */
    private static class ContentLinkCommand extends AbstractLinkCommand {

        ContentLinkCommand(ReferableNode src, TreePath srcPath, INwNode dst, TreePath dstPath,
                boolean isFirstLink) {
            super(src, srcPath, dst, dstPath, isFirstLink);
        }

        @Override
        void execute(INetworkEditor editor) {
            m_changes = editor.createContentLink((ReferableNode) m_srcNode, m_srcPath, m_dstNode,
                    m_dstPath, m_isFirstLink);
        }
    }

    private static class SimpleTypeLoopLinkCommand extends AbstractLinkCommand {

        SimpleTypeLoopLinkCommand(ReferableNode src, TreePath srcPath, INwNode dst,
                TreePath dstPath, boolean isFirstLink) {
            super(src, srcPath, dst, dstPath, isFirstLink);
        }

        @Override
        void execute(INetworkEditor editor) {
            m_changes = editor.createSimpleTypeLink((ReferableNode) m_srcNode, m_srcPath, m_dstNode,
                    m_dstPath, m_isFirstLink);
        }
    }

    private static class OverWriteLinkCommand extends AbstractLinkCommand {

        OverWriteLinkCommand(INwNode src, TreePath srcPath, INwNode dst, TreePath dstPath) {
            super(src, srcPath, dst, dstPath);
        }

        @Override
        void execute(INetworkEditor editor) {
            // m_isFirstLink is passed here, but the four-argument constructor leaves it at its
            // default of false.
            m_changes = editor.createOverwriteMappingLink((ReferableNode) m_srcNode, m_srcPath,
                    m_dstNode, m_dstPath, m_isFirstLink);
        }
    }

    private static class JoinLinkCommand extends AbstractLinkCommand {

        JoinLinkCommand(INwNode src, TreePath srcPath, INwNode dst, TreePath dstPath) {
            super(src, srcPath, dst, dstPath);
        }

        @Override
        void execute(INetworkEditor editor) {
            m_changes = editor.createJoinLink((ReferableNode) m_srcNode, m_srcPath,
                    (ReferableNode) m_dstNode, m_dstPath);
        }
    }

    private static class ModifyScopeCommand extends AbstractLinkCommand {

        ModifyScopeCommand(INwNode src, TreePath srcPath, INwNode dst, TreePath dstPath) {
            super(src, srcPath, dst, dstPath);
        }

        @Override
        void execute(INetworkEditor editor) {
            // The source path is not passed to the editor; only the source node, the destination
            // node and the destination path are.
            m_changes = editor.modifyScope(m_srcNode, m_dstNode, m_dstPath);
        }
    }

    private static class AddGroupByVarCommand extends AbstractLinkCommand {

        AddGroupByVarCommand(INwNode src, TreePath srcPath, INwNode dst, TreePath dstPath) {
            super(src, srcPath, dst, dstPath);
        }

        @Override
        void execute(INetworkEditor editor) {
            // The GroupByNode is the target itself when it is a GROUPBY, otherwise the target's
            // parent, which the cast then requires to be a GroupByNode.
            m_changes = editor.addGroupByVar((ReferableNode) m_srcNode, m_srcPath,
                    (m_dstNode.getNodeType() == INwNode.NodeType.GROUPBY) ? (GroupByNode) m_dstNode
                    : (GroupByNode) m_dstNode.getParent());
        }
    }
}
