/*
 * Represents a literal expression as a leaf network node whose type comes from the parsed
 * expression's return type. Its source text is read directly, while edits go through a
 * LiteralNodeEditor created on first use.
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
import oracle.xquery.mapper.core.mapper.network.nodes.editors.LiteralNodeEditor;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;

/**
 * Represents a literal expression, which does not reference any variable.
 */
public class LiteralNode extends UnReferableNode
                         implements IExpressionSnippetProvider, IActionsProvider {
    /**
     * No child nodes are created, because the literal is a leaf.
     */
    LiteralNode(List<INwNode> nodes, XQueryASTWrapperNode node, AbstractNwNode parent) {
        super(node, parent, NodeType.LITERAL);
    }
    
    /**
     * Computed once from the expression's return type and marked virtual.
     */
    @Override
    public IXQTreeTypeNode getTreeType() {
        if(m_treeType == null) {
            XQueryType xdkType = m_node.getExpression().returnType(true);
            m_treeType = TreeTypeFactory.createXQTypeNode(xdkType);
            m_treeType.setVirtual(true);
        }

        return m_treeType;
    }

    /**
     * Created on first use and reused on every later call.
     */
    @Override
    public LiteralNodeEditor getEditor() {
        if(m_nodeEditor == null) {
            m_nodeEditor = new LiteralNodeEditor(this);
        }
        return (LiteralNodeEditor)m_nodeEditor;
    }

    // IExpressionSnippetProvider implementation

    @Override
    public String getExpression() {
        return getASTWrapperNode().getSourceCode();
    }

    @Override
    public List<CodeChange> setExpression(String exprSnippet,
                       Map<INamespaceDecl, CodeChange> nsDeclsToAdd) {
        return getEditor().setExpression(exprSnippet, nsDeclsToAdd);
    }

    @Override
    public String toString() {
        return super.toString() + " Literal=" + m_node.getSourceCode();
    }    

    @Override
    public void accept(NetworkVisitor nwVisitor) {
        nwVisitor.visit(this);
    }

    /**
     * Returns a new list on each call with the clone, insert-if-then-else and remove actions, in
     * that order.
     */
    @Override
    public List<AbstractAction> getActions(final ICommandProcessor cmdStack) {
        ArrayList<AbstractAction> actions = new ArrayList<AbstractAction>();
        AbstractAction action = new AbstractNwNode.CloneAction(cmdStack);
        actions.add(action);
        action = new AbstractNwNode.InsertIfThenElse(cmdStack);
        actions.add(action);
        action = new AbstractNwNode.RemoveAction(cmdStack);
        actions.add(action);
        return actions;

    }

}
