/*
 * Base for network nodes whose expression reads variables through Reference objects. Subclasses
 * supply the references, and populateSourcePaths resolves each one to a source node and builds
 * SourcePath entries that tie this node to the source tree paths it reads. That list is built once
 * and then returned by getSourcePaths, and its first entry is the source the expand-mapping action
 * links from. getActions builds the actions offered for the node, adding the expansion only for
 * element-typed XQ tree types.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.xquery.util.SourcePath;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.hierarchical.util.HierarchyHelper;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.IXQNetworkEditor;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.ReferringNodeEditor;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.impl.XQTreeTypeNode;
import oracle.xquery.mapper.core.model.util.Reference;
import oracle.xquery.mapper.core.model.util.XPath;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;

/**
 * A common class for all referring elements.
 */
public abstract class ReferringNode extends AbstractNwNode 
                                              implements IActionsProvider {
                                              
    /**
     * Used for nodes that have no AST behind them, as RelativePathExprNode(Reference) does for
     * newly added paths.
     */
    ReferringNode(NodeType nodeType) { 
        super(nodeType);
    }

    ReferringNode(XQueryASTWrapperNode node, 
                  AbstractNwNode parent, 
                  NodeType nodeType) { 
        super(node, parent, nodeType);
    }
    
    // //////////////////////////////////////////////////////////////////////////
    // INwGraphNode
    // //////////////////////////////////////////////////////////////////////////

    @Override
    public ReferringNodeEditor getEditor() {
        // Created on first request and cached in the inherited m_nodeEditor field; subclasses
        // override this method to keep their own editor type in that same field.
        if (m_nodeEditor == null) {
            m_nodeEditor = new ReferringNodeEditor(this);
        }
        return (ReferringNodeEditor) m_nodeEditor;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // IActionsProvider
    // ////////////////////////////////////////////////////////////////////////////
    
    @Override
    public List<AbstractAction> getActions(ICommandProcessor cmdStack) {
        // A new list is built on each call, in a fixed order: clone, insert if-then-else, remove,
        // then the optional expansion last.
        List<AbstractAction> actions = new ArrayList<AbstractAction>();
        AbstractAction action = new CloneAction(cmdStack);
        actions.add(action);
        action = new InsertIfThenElse(cmdStack);
        actions.add(action);
        action = new RemoveAction(cmdStack);
        actions.add(action);

        if (canExpandComplexMapping()) {
            action = new ExpandComplexMapping(cmdStack);
            actions.add(action);
        }

        return actions;
    }

    /**
     * Action to expand a complex mapping into it's simple mapping
     * equivalent.
     */
    protected class ExpandComplexMapping extends CommandProcessableAction {
        private static final long serialVersionUID = 0l;
        
        ExpandComplexMapping(ICommandProcessor stack) {
            super(stack, I18NXQueryUtils.getResource("expand.mapping"));
        }
        
        @Override
        public void actionPerformed(ActionEvent event) {
            // Builds the link on the test editor, from the first source path to this node's
            // m_parent and m_path, and validates the resulting code changes there. Only changes
            // that pass are committed to the real editor through the command processor; otherwise
            // the rollback actions recorded during the trial are run to undo it.
            INetworkEditor editor = getValue(INetworkEditor.class);
            SourcePath firstSourcePath = m_sourcePaths.get(0);
            List<CodeChange> codeChanges = null;
            List<RollbackAction> rollbackActions = new ArrayList<RollbackAction>();
            IXQNetworkEditor testEditor = (IXQNetworkEditor) editor.getTestEditor();

            try {
                codeChanges = 
                testEditor.createInducedLink((ReferableNode)firstSourcePath.getNode(), 
                                             firstSourcePath.getTreePath(),
                                             m_parent, 
                                             m_path, 
                                             true,
                                             rollbackActions);
            } finally {
                // The finally block also runs when createInducedLink throws; codeChanges is then
                // still null, so nothing is validated, committed or rolled back, and the exception
                // propagates.
                if (codeChanges != null) {
                    boolean canExec = testEditor.validateChanges(codeChanges);
                    if (canExec) {
                        editor.commitChanges(m_cmdProc, codeChanges);
                    } else {
                        if (rollbackActions != null) {
                            // Runs the rollback actions from last recorded to first, so each step
                            // is undone before the steps it was built on.
                            for (int index = rollbackActions.size() - 1; index >= 0; index--) {
                                (rollbackActions.get(index)).run();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Subclasses return the variable references used by this node's expression;
     * populateSourcePaths walks them in list order.
     */
    public abstract List<Reference> getReferences();
    
    /**
     * True only when the tree type is an IXQTreeTypeNode that is an element; for any other type
     * the expansion action is not offered.
     */
    protected boolean canExpandComplexMapping() {
        return ((getTreeType() instanceof IXQTreeTypeNode) &&
                getTreeType().isElement());
    }

    /**
     * Renames a referenced variable from oldName to newName and returns the code edits needed.
     */
    public abstract List<CodeChange> updateReference(String oldName, String newName);

    @Override
    public List<SourcePath> getSourcePaths() {
        List<SourcePath> emptyList = Collections.emptyList();

        // Before populateSourcePaths has run, an immutable empty list is returned instead of null,
        // so callers can always iterate the result.
        return ((m_sourcePaths == null) ? emptyList : m_sourcePaths);
    }

    @Override
    protected void setTransformation(ITransformingNode node, int index) {

        // Only the first transformation assigned is kept; later calls are ignored whatever node or
        // index they pass.
        if (m_transformation == null) {
            m_transformation = node;
            m_transformationIndex = index;
        }
    }
    
    // ////////////////////////////////////////////////////////////////////////////
    // Internal Helpers
    // ////////////////////////////////////////////////////////////////////////////

    protected void populateSourcePaths(List<INwNode> nodes) {
        // A non-null list means the paths were already built, so every call after the first does
        // nothing, even with a different nodes list.
        if (m_sourcePaths == null) {
            m_sourcePaths = new ArrayList<SourcePath>();
            
            for (Reference ref : getReferences()) {            
                // A variable is looked up first as a referred node and then as a parameter among
                // the given nodes; a reference that resolves to neither adds no path.
                AbstractNwNode sourceNode = getReferredNode(ref.getVarName());
                if (sourceNode == null) {
                    sourceNode = getParameterNode(nodes, ref.getVarName());
                }               
                
                if (sourceNode != null) {
                    XPath xpath = ref.getPath();
                    
                    for (SourcePath srcPathObj: sourceNode.getSourcePaths()) {
                        // Each path of the source node adds one SourcePath, so a source with three
                        // paths gives three entries for this reference; a path whose last
                        // component is null is skipped.
                        XQTreeTypeNode targetType = (XQTreeTypeNode)srcPathObj.getTreePath().getLastPathComponent();
                        // path for a refering model is not valid
                        if (null == targetType) {
                            continue;
                        }
                        
                        TreePath srcPath = null;
                        
                        // path makes sense
                        if (xpath != null) {
                            // The reference's XPath is resolved against the source's type node;
                            // when there is no XPath or it doesn't resolve, the fallback below
                            // uses a one-element path holding only that type node.
                            srcPath = xpath.getTypeTreePath(targetType);
                        }
                        
                        if (srcPath == null) {
                            srcPath = new TreePath((Object)targetType);
                        }
                                                
                        List<AbstractFunctionCall.ArgumentNode> transforms = new ArrayList<AbstractFunctionCall.ArgumentNode>();
                        // Walks up the ancestors until a direct element or attribute constructor
                        // or the root is reached, collecting, nearest first, the argument nodes
                        // whose transform is displayable.
                        INwNode parent = getParent();
                        
                        while ((parent != null) &&
                               (parent.getNodeType() != INwNode.NodeType.DIR_ELEM_CONSTRUCTOR) &&
                               (parent.getNodeType() != INwNode.NodeType.DIR_ATTR_CONSTRUCTOR)) {
                            if (parent instanceof AbstractFunctionCall.ArgumentNode) {
                                AbstractFunctionCall.ArgumentNode argNode = (AbstractFunctionCall.ArgumentNode)parent;
                                
                                if (HierarchyHelper.isDisplayableTransform(argNode)) 
                                {
                                    transforms.add((AbstractFunctionCall.ArgumentNode)parent);
                                }
                            }
                            parent = parent.getParent();
                        }
                        
                        // The fourth argument is true exactly when the source node is not a data
                        // source node, and the reference's own XPath is kept alongside the
                        // resolved tree path.
                        SourcePath path = new SourcePath(ref.getVarName(), 
                                                         (ISourcingNode)sourceNode,
                                                         srcPath,
                                                         !this.isDataSourceNode(sourceNode),
                                                         transforms,
                                                         ref.getPath());
                        m_sourcePaths.add(path);
                    }
                } 
            }
        }
    }
}
