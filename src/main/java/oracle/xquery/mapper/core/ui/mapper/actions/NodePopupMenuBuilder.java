/*
 * Builds the Swing action lists for mapper popup menus on tree nodes and on container boxes, and
 * decides whether the type-diff toggle may be enabled. Tree-node menus combine the actions a
 * network node supplies, an optional container-specific insert, rename and View Source. Container
 * menus depend on whether the box is the return box, a for/let expression, a group-by or a
 * parameter. Container lookup climbs network parents to the nearest for/let, group-by or parameter
 * node, or to the top node. Two checks drive element naming and type-diff enablement: whether the
 * container holds one lone empty node, and whether the declared return type resolves to a schema
 * type.
 */
package oracle.xquery.mapper.core.ui.mapper.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

import oracle.xml.xquery.types.XQueryType;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.xquery.util.SchemaTypeUtil;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.INwNode.NodeType;
import oracle.xquery.mapper.core.mapper.network.impl.UserNsXdbcContext;
import oracle.xquery.mapper.core.mapper.network.impl.XQFunctionNetwork;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EmptyNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetClause;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetExpr;
import oracle.xquery.mapper.core.mapper.network.nodes.GroupByNode;
import oracle.xquery.mapper.core.mapper.network.nodes.IActionsProvider;
import oracle.xquery.mapper.core.mapper.network.nodes.IDirectEditProvider;
import oracle.xquery.mapper.core.mapper.network.nodes.ReferableNode;
import oracle.xquery.mapper.core.mapper.type.IPlaceHolderTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;
import oracle.xquery.mapper.core.mapper.type.util.TypeUtil;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.prologElements.IFunctionDecl;
import oracle.xquery.mapper.core.model.util.PrologUtil;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;
import oracle.xquery.mapper.core.ui.mapper.model.XQueryMapperModel;
import oracle.xquery.mapper.core.ui.mapper.util.TreeNodeUtils;
import oracle.xquery.mapper.core.ui.mapper.views.XQueryMapperView;

public class NodePopupMenuBuilder {
    /**
     * Matches network nodes to the selected tree node by object identity, not equality. A matching
     * parameter node is returned at once. A matching function-call node returns its nearest
     * for/let ancestor. Any other match is ignored and the scan moves on. Returns null when there
     * is no network or nothing qualifies.
     */
    public static INwNode getSourceContainerNode(XQueryMapperModel mapperModel, TreePath selectedTreeNodePath) {
        if (mapperModel.getNetwork() == null)
            return null;
        Object selectedTreeNode = selectedTreeNodePath.getLastPathComponent();
        Iterator iter1 = mapperModel.getNetwork().getNodes().iterator();
        while (iter1.hasNext()) {
            INwNode node = (INwNode) iter1.next();
            if (node.getTreeType() == selectedTreeNode) {
                if (node.getNodeType() == NodeType.PARAMETER)
                    return node;
                boolean isFunctionNode = node.getNodeType() == INwNode.NodeType.FUNCTION_CALL;
                // isFunctionNode is fixed from the matched node, so this climb can return only
                // when that node was a function call.
                while (node != null) {
                    if (isFunctionNode && (node.getNodeType() == NodeType.FOR_LET_EXPR))
                        return node;
                    node = node.getParent();
                }
            }
        }
        return null;
    }

    /**
     * When no node is given, it is resolved from path component 0, the tree root, taking the first
     * network node whose tree type is that same object. It stays null if there is no network or no
     * match.
     */
    public static INwNode getContainerNode(XQueryMapperModel mapperModel, TreePath selectedTreeNodePath, INwNode node) {
        if (node == null) {
            if (mapperModel.getNetwork() != null) {
                Object selectedTreeNode = selectedTreeNodePath.getPathComponent(0);
                Iterator iter = mapperModel.getNetwork().getNodes().iterator();
                while (iter.hasNext()) {
                    INwNode aNode = (INwNode) iter.next();
                    if (aNode.getTreeType() == selectedTreeNode) {
                        node = aNode;
                        break;
                    }
                }
            }
        }
        if (node == null)
            return null;

        // The climb also stops at a node without a parent, so a non-null start always yields a
        // non-null result: either a for/let, group-by or parameter node, or the top-level node.
        while (node.getNodeType() != NodeType.FOR_LET_EXPR && node.getNodeType() != NodeType.GROUPBY
                && node.getNodeType() != NodeType.PARAMETER && node.getParent() != null) {
            node = node.getParent();
        }

        return node;
    }

    /**
     * Only XQueryMapperView can show a type diff; any other view counts as not showing it.
     */
    private static boolean isShowingTypeDiff(IMapperGraphicalView view) {
        if ((view instanceof XQueryMapperView) && ((XQueryMapperView) view).isShowingTypeDiff()) {
            return true;
        }
        return false;
    }

    /**
     * Collection order is model actions, then container-specific actions, then rename, then View
     * Source. In read-only mode every collected action but View Source ends up disabled.
     */
    public static List<AbstractAction> getTreeNodeActions(IMapperGraphicalView graphicalView, TreePath treePath,
            INwNode node) {
        List<AbstractAction> actionList = new ArrayList<AbstractAction>();

        // Only IActionsProvider nodes contribute model actions; every node still gets the
        // container-specific and later actions.
        if (node instanceof IActionsProvider) {
            boolean isTypeDiffed = isShowingTypeDiff(graphicalView);

            XQueryMapperModel mapperModel = (XQueryMapperModel) graphicalView.getMapperModel();
            IXQueryFunction function = mapperModel.getXQueryFunction();

            // True when the container holds exactly one EMPTYNODE child and the declared return
            // type resolves to a target type, i.e. the body is a placeholder for a known return
            // element.
            boolean emptyAndHasReturn = false; // if there is only 1 empty node under return and function has a return

            INwNode contNode = getContainerNode((XQueryMapperModel) graphicalView.getMapperModel(), treePath, node);
            // function is dereferenced here, so the model is expected to have a current XQuery
            // function.
            if (containsOnlyEmptyNode(contNode) && !functionReturnsEmpty(function.getModel(), function)) {
                emptyAndHasReturn = true;
            }

            mapperModel = (XQueryMapperModel) graphicalView.getMapperModel();
            INetworkEditor ne = mapperModel.getNetworkEditor();

            List<AbstractAction> modelActions = null;
            modelActions = ((IActionsProvider) node).getActions(graphicalView.getCommandProcessor());

            // Model actions are dropped only when both the body is such a placeholder and the type
            // diff is shown; either condition alone keeps them.
            if (modelActions != null && (!emptyAndHasReturn || !isTypeDiffed)) {
                for (AbstractAction action : modelActions) {
                    // set the element name (for use when adding an empty node)
                    if (emptyAndHasReturn) {
                        Object name = action.getValue(AbstractAction.NAME);
                        // The add-element action is recognised by its trimmed name, compared
                        // case-insensitively. It receives the untyped QName of the declared return
                        // type under ELEMENT_NAME, so the new element takes the function's return
                        // element name. A missing declaration or type leaves the value unset.
                        if ((name != null)
                                && ((String) name).trim().equalsIgnoreCase(EmptyNode.ADD_ELEMENT_ACTION_NAME)) {
                            // Empty target - set new element name here.
                            IFunctionDecl fd = function.getFunctionDecl();
                            if (fd != null) {
                                ISequenceTypeDeclaration td = fd.getType();
                                if (td != null) {
                                    QName untypedQN = td.getUntypedObjName();
                                    action.putValue("ELEMENT_NAME", untypedQN);
                                }
                            }
                        }
                    }
                    // end of set the element name (for use when adding an empty node)

                    action.putValue(INetworkEditor.class.getName(), ne);
                    // With the network editor put just above, each action also gets the enclosing
                    // frame or dialog, the XQuery model and the view under fixed keys. It can
                    // therefore run from these values alone.
                    action.putValue("SHELL", FcUIHelper.getFrameOrDialog(graphicalView.getComponent()));
                    action.putValue(IXQueryModel.class.getName(), graphicalView.getMapperModel().getXQueryModel());
                    action.putValue(IMapperGraphicalView.class.getName(), graphicalView);
                    actionList.add(action);
                }

            }
        }

        // Appended outside the IActionsProvider check, so nodes without model actions can still
        // offer an insert.
        actionList.addAll(getContainerSpecificTreeNodeActions(graphicalView, treePath, node));

        if (node instanceof IDirectEditProvider) {
            AbstractAction rename = new RenamePopupAction(graphicalView, treePath, node);
            actionList.add(rename);
        }

        // disable actions if read only
        boolean isReadOnly = graphicalView.getMapperContext().getIdeContext().getNode().isReadOnly();
        // This runs before View Source is appended, which is why that action is the one left
        // enabled.
        if (isReadOnly) {
            Iterator iter = actionList.iterator();
            while (iter.hasNext()) {
                Action act = (Action) iter.next();
                act.setEnabled(false);
            }
        }
        if (node instanceof AbstractNwNode) {
            actionList.add(new ViewSourceAction(graphicalView, (AbstractNwNode) node));
        }

        return actionList;
    }

    /**
     * Yields at most one insert action. The last path component is cast to IXQTreeTypeNode, and
     * containingNode is dereferenced, so a container must be resolvable for the path.
     */
    private static List<AbstractAction> getContainerSpecificTreeNodeActions(IMapperGraphicalView graphicalView,
            TreePath treePath, INwNode node) {
        List<AbstractAction> actionList = new ArrayList<AbstractAction>();

        final TreePath path = treePath;
        final IXQTreeTypeNode type = (IXQTreeTypeNode) treePath.getLastPathComponent();
        final XQueryMapperModel mapperModel = (XQueryMapperModel) graphicalView.getMapperModel();
        final INetworkEditor ne = mapperModel.getNetworkEditor();
        final INwNode containingNode = getContainerNode((XQueryMapperModel) graphicalView.getMapperModel(), treePath,
                node);
        // functionArg stays false here, so the check below reduces to excluding for/let
        // containers.
        boolean functionArg = false;

        // don't allow insert of child on for or let expr, as children are permanent
        // exception is when we are showing function calls and the for or let expr is the closest
        // ancestor to the function call node
        if (containingNode.getNodeType() != NodeType.FOR_LET_EXPR || functionArg) {
            // don't allow insert of child on groupBy, as children are permanent
            if (containingNode.getNodeType() != NodeType.GROUPBY) {
                // Placeholder tree nodes stand in for schema items not yet in the code; inserting
                // builds the real node under the network node that owns the parent path.
                if (type instanceof IPlaceHolderTreeTypeNode) {
                    AbstractAction action = new AbstractAction(I18NXQueryUtils.getResource("insert")) {
                        private static final long serialVersionUID = 0L;

                        @Override
                        public boolean isEnabled() {
                            // isEnabled is recomputed each time Swing asks, so the menu reflects
                            // the current network. It first honours any explicit
                            // setEnabled(false), such as the read-only pass.
                            if (!super.isEnabled())
                                return false;
                            // A root placeholder, or one nested under another placeholder, has no
                            // real parent network node to insert under.
                            if (type.isTreeRoot() || type.getParent() instanceof IPlaceHolderTreeTypeNode) {
                                return false;
                            } else {
                                IXQTreeTypeNode realNode = ((IPlaceHolderTreeTypeNode) type).getRealNode();
                                XQFunctionNetwork nw = (XQFunctionNetwork) mapperModel.getNetwork();
                                INwNode nodeOfParent = nw.findNodeForTreePath(path.getParentPath());
                                if (nodeOfParent == null) {
                                    return false;
                                } else {
                                    // Enabled only if insertChild yields a change for the real
                                    // node in the container's context; a null change disables the
                                    // item.
                                    CodeChange change = nodeOfParent.getEditor().insertChild(realNode,
                                            containingNode.getContext());
                                    if (change != null)
                                        return true;
                                    else
                                        return false;
                                }
                            }
                        }

                        @Override
                        public void actionPerformed(ActionEvent event) {
                            try {
                                // Batch request mode brackets the edit; the finally block ends it
                                // even on the early return or an exception.
                                PrologUtil.startBatchRequestMode();

                                IXQTreeTypeNode realNode = ((IPlaceHolderTreeTypeNode) type).getRealNode();
                                XQFunctionNetwork nw = (XQFunctionNetwork) mapperModel.getNetwork();
                                // The parent path is looked up again at run time rather than
                                // captured, so the network state at click time decides the owner.
                                INwNode nodeOfParent = nw.findNodeForTreePath(path.getParentPath());
                                if (nodeOfParent == null) {
                                    return;
                                } else {
                                    List<CodeChange> changes = new ArrayList<CodeChange>();

                                    UserNsXdbcContext context = containingNode.getContext();
                                    CodeChange change = nodeOfParent.getEditor().insertChild(realNode, context);
                                    if (change != null) {
                                        changes.add(change);
                                        // The context's namespace-declaration changes, prepared
                                        // against the current model, are committed with the insert
                                        // in a single commitChanges call. A null insert change
                                        // commits nothing.
                                        changes.addAll(context.prepareMissingNsDeclCompareTo(mapperModel
                                                .getXQueryModel()));
                                        ne.commitChanges(graphicalView.getCommandProcessor(), changes);
                                    }
                                }
                            } finally {
                                PrologUtil.endBatchRequestMode();
                            }
                        }
                    };
                    actionList.add(action);
                } else if (type.isTreeRoot()
                        && (TreeNodeUtils.EmptytypeString.equals(type.toString()) || type.toString().equals("none"))
                        && type.getTargetType() != null && isShowingTypeDiff(graphicalView)) {
                    // This branch covers a root shown as the empty type or "none" that has a
                    // target type while the diff is shown. It replaces the container body with a
                    // template generated from the target type.
                    AbstractAction action = new AbstractAction(I18NXQueryUtils.getResource("insert")) {
                        private static final long serialVersionUID = 0L;

                        @Override
                        public void actionPerformed(ActionEvent event) {
                            String template = "";
                            // Trimming is switched off only while the tab-indented template is
                            // generated; the finally block restores it even if createTemplate
                            // throws.
                            TypeUtil.setTrimmingEnabled(false);
                            try {
                                template = TypeUtil.createTemplate(type.getTargetType(), containingNode.getContext(),
                                        "\t");
                            } finally {
                                TypeUtil.setTrimmingEnabled(true);
                            }
                            List<CodeChange> changes = containingNode.getEditor().replace(template);
                            // A null or empty change list means the replace produced nothing, and
                            // no command is issued.
                            if (changes != null && !changes.isEmpty()) {
                                ne.commitChanges(graphicalView.getCommandProcessor(), changes);
                            }
                        }
                    };
                    actionList.add(action);
                }
            }
        }
        return actionList;
    }

    public static List<AbstractAction> getContainerNodeActions(IMapperGraphicalView graphicalView,
            IXQueryModel model, final AbstractNwNode node) {
        List<AbstractAction> actionList = new ArrayList<AbstractAction>();

        // Parameters also have no parent, so the return box is a parentless node that is not a
        // parameter.
        boolean isReturnBox = node.getParent() == null && node.getNodeType() != NodeType.PARAMETER;

        ICommandProcessor commandProcessor = graphicalView.getCommandProcessor();

        final XQueryMapperModel mapperModel = (XQueryMapperModel) graphicalView.getMapperModel();
        final INetworkEditor ne = mapperModel.getNetworkEditor();
        final IXQueryFunction function = mapperModel.getXQueryFunction();

        // The return box offers the type-diff toggle, with its state refreshed before it is shown,
        // and the target schema action for the return type.
        if (isReturnBox) {
            if (graphicalView instanceof XQueryMapperView) {
                ((XQueryMapperView) graphicalView).getToggleShowTypeDiffAction().updateStates();
                actionList.add(((XQueryMapperView) graphicalView).getToggleShowTypeDiffAction());
            }
            // The schema is made for the element the body constructs, the return box's representative.
            AbstractNwNode rep = node.getNodeRep() != null ? node.getNodeRep() : node;
            // Besides the model's file and the function, the action gets the representative's tree
            // type as the schema source and the return box itself.
            actionList.add(new CreateOrUpdateTargetSchemaAction(graphicalView, model.getXqFile(), model, function,
                    rep.getTreeType(), node));
        } else if (node.getNodeType() == INwNode.NodeType.FOR_LET_EXPR) {

            AbstractAction renameAction = new NodeRenameAction(graphicalView, function, (ReferableNode) node, ne,
                    commandProcessor);
            actionList.add(renameAction);

            AbstractAction deleteAction = new NodeDeleteAction(graphicalView, function, (ReferableNode) node, ne,
                    commandProcessor);
            actionList.add(deleteAction);

            // The for/let node's parent is cast to ForLetClause; conversion acts on that whole
            // clause, not on the single expression.
            ForLetClause cl = (ForLetClause) node.getParent();
            AbstractAction convertAction = new ConvertForLetAction(cl, ne, commandProcessor);
            actionList.add(convertAction);

            ForLetExpr for_let = (ForLetExpr) node;
            for_let.getRHSExprNode();
        } else if (node.getNodeType() == INwNode.NodeType.GROUPBY) {
            // add action for rename
            GroupByNode groupByNode = (GroupByNode) node;
            // Rename needs a group-by that is not distinct-by and has an "as" variable node;
            // delete is offered for every group-by.
            if (!(groupByNode.isDistinctBy()) && groupByNode.getGroupByAsVarNode() != null) {
                AbstractAction renameAction = new NodeRenameAction(graphicalView, function, (ReferableNode) node, ne,
                        commandProcessor);
                actionList.add(renameAction);
            }

            AbstractAction deleteAction = new NodeDeleteAction(graphicalView, function, (ReferableNode) node, ne,
                    commandProcessor);
            actionList.add(deleteAction);

        } else if (node.getNodeType() == INwNode.NodeType.PARAMETER) {
            AbstractAction renameAction = new ParameterRenameAction(graphicalView, function, (ReferableNode) node, ne,
                    commandProcessor);
            actionList.add(renameAction);

            AbstractAction deleteAction = new ParameterDeleteAction(graphicalView, function, (ReferableNode) node, ne,
                    commandProcessor);
            actionList.add(deleteAction);

            // disable actions if read only
            boolean isReadOnly = graphicalView.getMapperContext().getIdeContext().getNode().isReadOnly();
            // Only the parameter branch applies the read-only check in this method; actions from
            // the other branches are returned as constructed.
            if (isReadOnly) {

                renameAction.setEnabled(false);
                deleteAction.setEnabled(false);
            }
        }

        return actionList;
    }

    /**
     * Returns false for a model that is not an XQueryMapperModel. Otherwise it inspects row 0 of
     * the target tree, the root, and disables the toggle only when the container holds one lone
     * empty node and the return type resolves to no target type. In that case there is nothing to
     * diff against.
     */
    public static boolean shouldEnableShowTypeDiff(IMapperGraphicalView graphicalView) {
        if (!(graphicalView.getMapperModel() instanceof XQueryMapperModel)) {
            return false;
        }

        XQueryMapperModel mapperModel = (XQueryMapperModel) graphicalView.getMapperModel();
        IXQueryModel model = mapperModel.getXQueryModel();
        IXQueryFunction function = mapperModel.getXQueryFunction();

        INwNode contNode = null;
        JTree tree = graphicalView.getTargetTreeView().getTree();

        // An empty tree gives no path, so contNode stays null, containsOnlyEmptyNode returns false
        // and the toggle is enabled.
        TreePath tp = tree.getRowCount() <= 0 ? null : tree.getPathForRow(0);
        if (tp != null) {
            contNode = getContainerNode(mapperModel, tp,
                    ((XQueryMapperView) graphicalView).getNwNodeForTreePath(tp, false));
        }

        if (containsOnlyEmptyNode(contNode) && functionReturnsEmpty(model, function))
            return false;

        return true;
    }

    /**
     * True only for exactly one child of type EMPTYNODE. Example: children [EmptyNode] gives true,
     * while [EmptyNode, X], no children or a null node give false.
     */
    private static boolean containsOnlyEmptyNode(INwNode node) {
        if (node == null)
            return false;

        if (node.getChildren() != null && node.getChildren().size() > 1) {
            return false;
        }

        if ((node.getChildren() != null) && (node.getChildren().size() == 1)) {
            INwNode childNode = (INwNode) node.getChildren().get(0);
            return (childNode.getNodeType() == INwNode.NodeType.EMPTYNODE);
        }

        return false;
    }

    // true if the declared return type of the function resolves to no target type
    private static boolean functionReturnsEmpty(IXQueryModel model, IXQueryFunction function) {
        // Null covers a missing declaration, type or untyped name, and a name the compiled context
        // cannot resolve.
        IXQTreeTypeNode xqNode = getTargetType(model, function);
        return xqNode == null;
    }

    /**
     * Resolves the function's declared return type to a tree type node through the model's
     * compiled context. A fresh node is created on each call.
     */
    private static IXQTreeTypeNode getTargetType(IXQueryModel model, IXQueryFunction function) {
        IFunctionDecl fd = function.getFunctionDecl();
        if (fd != null) {
            ISequenceTypeDeclaration td = fd.getType();
            if (td != null) {
                QName untypedQN = td.getUntypedObjName();

                if (untypedQN != null) {
                    String nsURI = "";
                    // A prefixed name with no namespace URI gets its URI from the prolog binding
                    // of that prefix. For example, an untyped name ns:order with an empty URI
                    // takes whatever URI ns is declared with.
                    if ((untypedQN.getPrefix() != null)
                            && ((untypedQN.getNamespaceURI() == null) || (untypedQN.getNamespaceURI().trim().length() <= 0))) {
                        nsURI = PrologUtil.getNamespaceUriForPrefix(model, untypedQN.getPrefix());
                    }

                    // If the prolog lookup returned an empty string, the name's own URI is kept.
                    QName qn = new QName((nsURI.length() > 0) ? nsURI : untypedQN.getNamespaceURI(),
                            untypedQN.getLocalPart(), untypedQN.getPrefix());

                    // Resolution uses the context after compile, so types from imported schemas of
                    // the compiled query can match; null means no target type.
                    XQueryType type = SchemaTypeUtil.qnameToXQueryType(qn, model.getContextAfterCompile());

                    if (type != null) {
                        IXQTreeTypeNode xqNode = TreeTypeFactory.createXQTypeNode(type);
                        return xqNode;
                    }
                }
            }
        }
        return null;
    }
}
