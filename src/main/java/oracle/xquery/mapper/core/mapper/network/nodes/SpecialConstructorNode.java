/*
 * Network node for constructor expressions whose exact kind is given by the nodeType argument. The
 * constructor creates network nodes for every AST child through NodeFactory, appends them to the
 * shared node list and attaches them under this node. Its tree type comes from the expression's
 * return type and is marked virtual. Edits replace the whole expression text through a
 * SpecialConstructorNodeEditor. The actions offered are clone, insert if-then-else and remove.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;

import oracle.xml.xquery.types.XQueryType;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.SpecialConstructorNodeEditor;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.util.Reference;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;

/**
 * Represents various special constructor expressions in the network.
 */
public class SpecialConstructorNode extends UnReferableNode
                                            implements IExpressionSnippetProvider,
                                                       IActionsProvider {
    SpecialConstructorNode(List<INwNode> nodes, 
                           XQueryASTWrapperNode node, 
                           AbstractNwNode parent, 
                           Reference.BranchKind branchKind, NodeType nodeType) {
        super(node, parent, nodeType);

        // Each child is created by NodeFactory with the parent argument and branch kind given to
        // this constructor, appended to the shared nodes list, then attached under this node.
        for (XQueryASTWrapperNode child: node.getChildren()) {
            AbstractNwNode childNode = NodeFactory.createNode(nodes, child, parent, branchKind);
            nodes.add(childNode);
            this.addChild(childNode);
        }
    }
    
    @Override
    public IXQTreeTypeNode getTreeType() {
        // The type is derived once from the expression's return type, and the virtual flag is set
        // only when it is first built.
        if (m_treeType == null) {
            XQueryType xdkType = m_node.getExpression().returnType(true);
            m_treeType = TreeTypeFactory.createXQTypeNode(xdkType);
            m_treeType.setVirtual(true);
        }
        return m_treeType;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // INwGraphNode
    // ////////////////////////////////////////////////////////////////////////////

    @Override
    public SpecialConstructorNodeEditor getEditor() {
        if (m_nodeEditor == null) {
            m_nodeEditor = new SpecialConstructorNodeEditor(this);
        }
        return (SpecialConstructorNodeEditor) m_nodeEditor;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // IExpressionSnippetProvider
    // ////////////////////////////////////////////////////////////////////////////

    @Override
    public String getExpression() {
        // The text shown for editing is the node's source text as parsed.
        return getASTWrapperNode().getSourceCode();
    }

    @Override
    public List<CodeChange> setExpression(String expression, Map<INamespaceDecl, CodeChange> nsDeclsToAdd) {
        // Only the expression text is passed on; nsDeclsToAdd takes no part in the replacement.
        return getEditor().replace(expression);
    }

    @Override
    public void accept(NetworkVisitor nwVisitor) {
        nwVisitor.visit(this);
    }

    // ////////////////////////////////////////////////////////////////////////////
    // IActionsProvider
    // ////////////////////////////////////////////////////////////////////////////
    
    @Override
    public List<AbstractAction> getActions(ICommandProcessor cmdStack) {

        // Same three actions in the same order as ReferringNode, but there is no expansion action
        // here.
        List<AbstractAction> actions = new ArrayList<AbstractAction>();
        AbstractAction action = new CloneAction(cmdStack);
        actions.add(action);
        action = new InsertIfThenElse(cmdStack);
        actions.add(action);
        action = new RemoveAction(cmdStack);
        actions.add(action);
        
        return actions;
    }
}
