/*
 * Network node for a computed attribute constructor, whose name is either a static QName or a name
 * expression and whose value is an expression list. The AST constructor walks the constructor's
 * subtree, records a static name, and attaches the name and value expression lists as children.
 * The public constructor builds an added node from an attribute tree type. Tree type, snippet
 * text, direct edits and expression changes are derived from these parts or delegated to a
 * CompAttributeConstructorEditor created on first use, and the node offers make-conditional and
 * remove actions.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.types.XQueryType;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.namespace.IXqNamespaceContext;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.CompAttributeConstructorEditor;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.util.Reference;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;

public class CompAttributeConstructorNode extends AbstractNwNode implements
        IExpressionSnippetProvider, IDirectEditProvider, IActionsProvider {
    private QName mAttrQName;
    private ExpressionListNode mNameExprListNode;
    private ExpressionListNode mValueExprListNode;

    /**
     * Builds a node for an attribute that is being added. The tree type's own QName becomes the
     * static name, and the type is set as its own target type. The assert only runs when
     * assertions are enabled.
     */
    public CompAttributeConstructorNode(IXQTreeTypeNode treeType) {
        super(NodeType.COMP_ATTR_CONSTRUCTOR);
        m_treeType = treeType;
        m_treeType.setTargetType(m_treeType);
        mMutationStatus = MutationStatus.ADDED;

        assert treeType.isAttribute();
        mAttrQName = treeType.getQName();
    }

    CompAttributeConstructorNode(List<INwNode> nodes,
            XQueryASTWrapperNode node, AbstractNwNode parent,
            Reference.BranchKind branchKind) {

        super(node, parent, NodeType.COMP_ATTR_CONSTRUCTOR);

        ASTUtil.AstWrapperProcessor processor = new ASTUtil.AstWrapperProcessor() {
            @Override
            public boolean preProcess(XQueryASTWrapperNode item, int depth) {
                // Items more than three levels below the constructor are rejected, so expressions
                // nested inside the lists are left to the list nodes themselves.
                if (depth > 3) {
                    return false;
                }
                switch (item.getType()) {
                case 145:
                    // Resolved with this node's own context, using attribute-name rules.
                    mAttrQName = QNameUtil.qnameFromToken(item.getToken(), getContext(),
                            IXqNamespaceContext.QNameKind.GENERAL);
                    return false;
                case 264:
                    // process all children
                    return true;
                // Type 267 is descended into in the same way as 264.
                case 267:
                    return true;
                case 296:
                    // The first type-296 list becomes the name expression only when no static name
                    // was found before it; any later list becomes the value. A static name
                    // followed by one list gives a value only, while two lists with no static name
                    // give a name and then a value. A further list replaces mValueExprListNode but
                    // stays attached as a child.
                    if (mAttrQName == null && mNameExprListNode == null) {
                        AbstractNwNode nameExprListNode = NodeFactory
                                .createNode(nodes, item, CompAttributeConstructorNode.this, branchKind);
                        assert (nameExprListNode instanceof ExpressionListNode);
                        mNameExprListNode = (ExpressionListNode) nameExprListNode;
                        addChild(mNameExprListNode);
                        nodes.add(mNameExprListNode);
                    } else {
                        AbstractNwNode valueExprListNode = NodeFactory
                            .createNode(nodes, item, CompAttributeConstructorNode.this, branchKind);
                        assert (valueExprListNode instanceof ExpressionListNode);
                        mValueExprListNode = (ExpressionListNode) valueExprListNode;
                        addChild(mValueExprListNode);
                        nodes.add(mValueExprListNode);
                    }
                    return false;
                }
                return false;
            }
        };
        processor.processAst(node);
    }

    public QName getName() {
        return mAttrQName;
    }

    @Override
    public IXQTreeTypeNode getTreeType() {
        if (m_treeType == null) {
            // Without a static name, a localized placeholder name is used.
            QName attrQName = mAttrQName != null ? mAttrQName : new QName(
                    I18NXQueryUtils.getResource("computed.name"));
            // The type comes from the return type of the value expression. With no value list,
            // expression or type it falls back to the empty sequence, and the result is kept in
            // m_treeType after the first call.
            if (mValueExprListNode != null) {
                Expression expr = mValueExprListNode.getASTWrapperNode().getExpression();
                if (expr != null) {
                    XQueryType type = expr.returnType(true);
                    if (type != null) {
                        m_treeType = TreeTypeFactory
                            .createCustomTreeTypeNodeForAttribute(attrQName, TreeTypeFactory
                                  .createXQTypeNode(type));
                    }
                }
            }
            if (m_treeType == null) {
                m_treeType = TreeTypeFactory.createCustomTreeTypeNodeForAttribute(
                        attrQName, TreeTypeFactory
                                .createXQTypeNode(XQueryType.EMPTY_SEQ));
            }
        }
        return m_treeType;
    }

    @Override
    public CompAttributeConstructorEditor getEditor() {
        if (m_nodeEditor == null) {
            m_nodeEditor = new CompAttributeConstructorEditor(this);
        }
        return (CompAttributeConstructorEditor) m_nodeEditor;
    }

    @Override
    public String getExpression() {
        // An attribute without a value list has an empty snippet.
        if (mValueExprListNode == null) {
            return "";
        }
        // remove leading and trailing quotes
        String cond = mValueExprListNode.getASTWrapperNode().getSourceCode();
        // One leading and one trailing double quote are dropped independently: the source "abc"
        // gives abc, and "abc also gives abc.
        if (cond.charAt(0) == '\"') {
            cond = cond.substring(1);
        }
        if (cond.charAt(cond.length() - 1) == '\"') {
            cond = cond.substring(0, cond.length() - 1);
        }
        return cond;
    }

    @Override
    public List<CodeChange> setExpression(String expression,
            Map<INamespaceDecl, CodeChange> nsDeclsToAdd) {
        return getEditor().setExpression(expression, nsDeclsToAdd);
    }

    @Override
    public List<AbstractAction> getActions(ICommandProcessor cmdStack) {
        // Each call builds a fresh list with make-conditional first and remove second; no clone
        // action is offered.
        ArrayList<AbstractAction> actions = new ArrayList<AbstractAction>();
        AbstractAction action = new InsertIfThenElse(cmdStack);
        actions.add(action);
        action = new RemoveAction(cmdStack);
        actions.add(action);

        return actions;
    }

    @Override
    public boolean canDirectEdit() {
        // Direct editing is always offered; the editor's doDirectEdit decides what the edited text
        // changes.
        return true;
    }

    @Override
    public List<CodeChange> doDirectEdit(String editContent) {
        return getEditor().doDirectEdit(editContent);
    }

    public ExpressionListNode getNameExpressionListNode() {
        return mNameExprListNode;
    }

    public ExpressionListNode getValueExpressionListNode() {
        return mValueExprListNode;
    }

    @Override
    public String toString() {
        // Nodes with a computed name show a fixed message. Otherwise the message is filled with
        // the base description and the name's local part, without prefix or namespace.
        if (mAttrQName == null)
            return I18NXQueryUtils.getResource("attribute.with.computed.name");

        return I18NXQueryUtils.getFormattedResource("attribute.name", super
                .toString(), mAttrQName.getLocalPart());
    }

    @Override
    public void accept(NetworkVisitor nwVisitor) {
        nwVisitor.visit(this);
    }
}
