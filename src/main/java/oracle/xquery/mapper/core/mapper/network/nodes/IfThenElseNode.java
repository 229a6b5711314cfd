/*
 * Models an XQuery if-then-else expression as a network node whose three children are held in
 * fields: the condition, the then branch and the else branch. A node built from the AST takes them
 * from its first three AST children. A node created by an edit wraps a given condition and then
 * branch, adds an empty else, and records rollback actions. The tree type and source paths combine
 * only the then and else branches, and replaceChild keeps the three fields in step with the child
 * list. Editing the condition and removing the conditional both work through code changes over
 * source ranges.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.xml.namespace.QName;

import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.xquery.util.SourcePath;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNodeFacade;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.util.Reference;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;

/**
 * Represents an if-then-else expression in XQuery.
 *
 * <p>It has the following structure:
 * <pre>
 * if (M1) then
 *      M2
 * else
 *      M3
 * 
 * or, the more complex version:
 * for $a at  $aIndex in A
 *     for $b in B
 *     for $c in C
 *     return if (M1) then
 *                M2
 *            else
 *                M3            
 * 
 * </pre>
 * M1, M2 and M3 each have their own XQuery expression in the source code representing the if, then, and else branch.
 */

public class IfThenElseNode extends AbstractNwNode
                            implements IExpressionSnippetProvider,
                                       IActionsProvider,
                                       ICombinationNode{

    /**
     * Display name for the node's tree item and tree type, read from the localized resource key
     * conditional.
     */
    public static QName sDispQName = new QName(I18NXQueryUtils.getResource("conditional"));

    /**
     * Contains the condition expression for the if statement. It has "Conditional"
     * BranchKind.
     */
    private AbstractNwNode m_conditionNode = null;
    
    /**
     * Contains the mapping for the then branch expression.
     */
    private AbstractNwNode m_thenNode = null;
    
    /**
     * Contains the mapping for the else branch expression.
     */
    private AbstractNwNode m_elseNode = null;

    /**
     * Constructor called when we change another node to an "If Then Else" by an edit action
     * @param condition
     * @param then
     * @param rollbackActions
     */
    public IfThenElseNode(final AbstractNwNode condition, final AbstractNwNode then,
                          final List<RollbackAction> rollbackActions) {
        // Marked ADDED because the node comes from an edit rather than parsed source; each child
        // is inserted with the caller's rollback list so the edit can be undone.
        super(NodeType.IF_THEN_ELSE);
        mMutationStatus = MutationStatus.ADDED;
        
        this.m_conditionNode = condition;
        insertChild(condition, -1, rollbackActions);

        this.m_thenNode = then;
        insertChild(then, -1, rollbackActions);

        // The else branch starts as an EmptyNode built from this node's current AST node and
        // parent fields, and is inserted last, after the condition and the then branch.
        this.m_elseNode = new EmptyNode(this.m_node, this.m_parent);
        insertChild(this.m_elseNode, -1, rollbackActions);
        
    }
    
    IfThenElseNode(final List<INwNode> nodes, final XQueryASTWrapperNode node, final AbstractNwNode parent) {
        super(node, parent, NodeType.IF_THEN_ELSE);
        explore(node,nodes);
    }
    
    /**
     * Returns a new list on each call: the generic remove action followed by RemoveConditional.
     */
    @Override
    public List<AbstractAction> getActions(final ICommandProcessor cmdStack) {
        ArrayList<AbstractAction> actions = new ArrayList<AbstractAction>();
        
        AbstractAction action = new AbstractNwNode.RemoveAction(cmdStack);
        actions.add(action);

        action = new RemoveConditional(cmdStack);
        actions.add(action);

        return actions;

    }

    /**
     * Creates an XQTypeNode for this node on first use.
    */
    @Override
    public IXQTreeTypeNode getTreeType() {
        // Built once as a pseudo element named sDispQName with CONDITIONAL kind, whose children
        // are the then and else branch types in that order; the condition contributes no type.
        if (m_treeType == null) {            
            IXQTreeTypeNodeFacade treeType = TreeTypeFactory.createPseudoTreeTypeNodeForElement(getTreeItemName(), IXQTreeTypeNodeFacade.ExtendedTreeNodeTypeKind.CONDITIONAL);
            treeType.addChild(m_thenNode.getTreeType());
            treeType.addChild(m_elseNode.getTreeType());

            m_treeType = treeType;
        }
        return m_treeType;
    }    

    // IExpressionSnippetProvider implementation

    @Override
    public String getExpression() {
        // Returns the condition's current source text, which is the same span that setExpression
        // replaces.
        return this.m_conditionNode.getASTWrapperNode().getSourceCode();
    }

    @Override
    public List<CodeChange> setExpression(String expression,Map<INamespaceDecl, CodeChange> nsDeclsToAdd) {
        Context tempCtx = new Context(m_conditionNode.getContext());
        if (nsDeclsToAdd != null && !nsDeclsToAdd.isEmpty()) {
            //the namespaces should be set for a temporary context
            Set<INamespaceDecl> nsDecls = nsDeclsToAdd.keySet();
            for (INamespaceDecl nsDecl : nsDecls) {
                tempCtx.addNamespace(nsDecl.getPrefix(), nsDecl.getNamespaceURI());
            }
        }

        // Namespace declaration changes come first, then one change that replaces the condition's
        // source span from start to end with the new text. For example, with no namespaces to add,
        // replacing the condition $a > 1 yields a single change over that span.
        List<CodeChange> changes = new ArrayList<CodeChange>();
        if (nsDeclsToAdd != null && !nsDeclsToAdd.isEmpty()) {
            Collection<CodeChange> nsDeclsCodeChanges = nsDeclsToAdd.values();
            if (nsDeclsCodeChanges != null && !nsDeclsCodeChanges.isEmpty()) {
                changes.addAll(nsDeclsCodeChanges);
            }
        }
        changes.add(new CodeChange(this.m_conditionNode.getASTWrapperNode().getStart(),
                                   this.m_conditionNode.getASTWrapperNode().getEnd(),
                                   expression));
        return changes;
    }

    public AbstractNwNode getThenNode() {
        return this.m_thenNode;
    }
    
    public AbstractNwNode getElseNode() {
        return this.m_elseNode;
    }
    
    public AbstractNwNode getConditionNode() {
        return this.m_conditionNode;
    }

    /**
     * Only the then and else branches contribute; the condition is left out. A new list is built
     * on each call.
     */
    @Override
    public List<INwNode> getContributingNodes() {
        List<INwNode> nodes = new ArrayList<INwNode>();
        nodes.add(getThenNode());
        nodes.add(getElseNode());
        return nodes;
    }
    
        
    @Override
    public List<SourcePath> getSourcePaths() {
        // Computed once as the then-branch paths followed by the else-branch paths, and then
        // returned from the cache.
        if(m_sourcePaths == null) {
            m_sourcePaths = new ArrayList<SourcePath>();
            m_sourcePaths.addAll(getThenNode().getSourcePaths());
            m_sourcePaths.addAll(getElseNode().getSourcePaths());
        }
        return m_sourcePaths;
    }

    private void explore(XQueryASTWrapperNode node, List<INwNode> nodes) {
        // Expects at least three AST children. Index 0 is the condition, built with CONDITIONAL
        // branch kind; indexes 1 and 2 are the then and else branches, built with MAPPING kind.
        // Each is registered in the shared nodes list and then added as a child.
        m_conditionNode = NodeFactory.createNode(nodes, node.getChildren().get(0), this, Reference.BranchKind.CONDITIONAL);
        nodes.add(m_conditionNode);
        addChild(m_conditionNode);

        m_thenNode = NodeFactory.createNode(nodes, node.getChildren().get(1), this, Reference.BranchKind.MAPPING);
        nodes.add(m_thenNode);
        addChild(m_thenNode);

        m_elseNode = NodeFactory.createNode(nodes, node.getChildren().get(2), this, Reference.BranchKind.MAPPING);
        nodes.add(m_elseNode);
        addChild(m_elseNode);
    }

    @Override
    public QName getTreeItemName(){
        return sDispQName;
    }
        
    /**
     * Override of method in superclass to assign a member of this class that is the child
     * of this node.
     * 
     * @param oldChild
     * @param newChild
     */
    @Override
        public void replaceChild(final AbstractNwNode oldChild,
                                 final AbstractNwNode newChild,
                                 final List<RollbackAction> rollbackActions) {
        // The superclass updates the child list first. Then whichever field holds oldChild,
        // compared by identity, is pointed at newChild, and a rollback action that restores the
        // field is queued when a rollback list is given. A child that matches none of the three
        // fields changes only the child list.
        super.replaceChild(oldChild, newChild, rollbackActions);
        if (oldChild == m_conditionNode) {
            m_conditionNode = newChild;
            if (rollbackActions != null) {
                RollbackAction newRbAction = new RollbackAction() {
                    public void run() {
                        m_conditionNode = oldChild;
                    }
                };
                rollbackActions.add(newRbAction);
            }
        } else if (oldChild == m_thenNode) {
            m_thenNode = newChild;
            if (rollbackActions != null) {
                RollbackAction newRbAction = new RollbackAction() {
                    public void run() {
                        m_thenNode = oldChild;
                    }
                };
                rollbackActions.add(newRbAction);
            }
        } else if (oldChild == m_elseNode) {
            m_elseNode = newChild;
            if (rollbackActions != null) {
                RollbackAction newRbAction = new RollbackAction() {
                    public void run() {
                        m_elseNode = oldChild;
                    }
                };
                rollbackActions.add(newRbAction);
            }
        }
    }

    /**
     * Context-menu action that replaces the whole if expression's source span with the then
     * branch's source text, dropping the condition and the else branch.
     */
    private class RemoveConditional extends CommandProcessableAction {

        RemoveConditional(ICommandProcessor cmdStack) {
            super(cmdStack, 
                  I18NXQueryUtils.getResource("remove.conditional"));
        }

        @Override
        public void actionPerformed(final ActionEvent e) {

            String thenPart = m_thenNode.getASTWrapperNode().getSourceCode();

            final CodeChange c = new CodeChange(getASTWrapperNode().getStart(), 
                                                getASTWrapperNode().getEnd(), 
                                                thenPart);
            
            final List<CodeChange> changes = new ArrayList<CodeChange>();
            changes.add(c);
            if (!changes.isEmpty()) {
                // The editor obtained from the action commits the change through the action's
                // command processor m_cmdProc.
                INetworkEditor editor = this.getValue(INetworkEditor.class);
                editor.commitChanges(m_cmdProc, changes);
            }
        }
    }

    /**
     * Double dispatch to the visitor's IfThenElseNode overload.
     */
    @Override
    public void accept(NetworkVisitor nwVisitor) {
        nwVisitor.visit(this);
    }
}
