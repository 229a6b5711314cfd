/*
 * Represents an XQuery direct attribute constructor as a network node, built either from a tree
 * type when a new attribute is added, or from an AST node whose first child is the name and whose
 * second child is the value. Each child of the value becomes a network child node and is also
 * added to the shared nodes list. The tree type is built lazily from the first value child's
 * return type, with an empty-sequence type as the fallback. Expression edits, in-place edits and
 * removal go through a lazily created DirAttributeConstructorEditor.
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
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.DirAttributeConstructorEditor;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.util.Reference;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;

public class DirAttributeConstructorNode
    extends AbstractNwNode
    implements IExpressionSnippetProvider, IDirectEditProvider, IActionsProvider {

    /**
     * AST node of the attribute name; stays null for nodes made from a tree type.
     */
    private XQueryASTWrapperNode mAttrName = null;

    /**
     * AST node of the attribute value, whose children are the parts of the value; stays null for
     * nodes made from a tree type, and getExpression then returns null.
     */
    private XQueryASTWrapperNode mAttrValue = null;

    private QName mAttrQName = null;

    /**
     * this constructor is called if a new node is to be added.
     * It doesn't add children to this network node. 
     * The new network node can be wired but the actual xquery expressions needs to be entered by hand.
     * @param treeType
     */
    public DirAttributeConstructorNode(IXQTreeTypeNode treeType) {
        super(INwNode.NodeType.DIR_ATTR_CONSTRUCTOR);
        this.m_treeType = treeType;
        this.m_treeType.setTargetType(this.m_treeType);
        this.mMutationStatus = MutationStatus.ADDED;
        // Only attribute tree types are expected; the name is taken straight from the type, since
        // there is no AST to resolve it against.
        assert treeType.isAttribute();
        this.mAttrQName = treeType.getQName();
    }

    /**
     * This constructor creates the network node from the given wrapper node and adds children 
     * on this network node 
     * @param nodes
     * @param node
     * @param parent
     * @param branchKind
     */
    DirAttributeConstructorNode(final List<INwNode> nodes, XQueryASTWrapperNode node, final AbstractNwNode parent,
            final Reference.BranchKind branchKind) {
        super(node, parent, INwNode.NodeType.DIR_ATTR_CONSTRUCTOR);

        final List<XQueryASTWrapperNode> children = node.getChildren();
        // Assumes the AST node has at least two children, name first and value second; with fewer,
        // get throws IndexOutOfBoundsException.
        mAttrName = children.get(0);
        // The name is resolved by its prefix only, since an unprefixed attribute name has no namespace.
        mAttrQName = QNameUtil.qnameFromToken(mAttrName.getToken(), getContext(), IXqNamespaceContext.QNameKind.GENERAL);
        mAttrValue = children.get(1);
        // attribute networkNode should store children's networkNode as input operand nodes 

        if (mAttrValue != null) {
            // Each value part becomes a child network node, in source order.
            for (XQueryASTWrapperNode valChild: mAttrValue.getChildren()) {
                AbstractNwNode childNode = NodeFactory.createNode(nodes, valChild, this, branchKind);
                nodes.add(childNode);
                addChild(childNode);
            }
        }
    }

    public QName getName() {
        return mAttrQName;
    }

    @Override
    public IXQTreeTypeNode getTreeType() {
        if (m_treeType == null) {
            // Only the first value child is typed, so any further parts of a multi-part value do
            // not affect the type.
            Expression expr =
                (mAttrValue != null && mAttrValue.getChildren() != null && !mAttrValue.getChildren().isEmpty()) ? 
                    mAttrValue.getChildren().get(0).getExpression(): 
                    null;
            if (expr != null) {
                XQueryType type = expr.returnType(true);
                if (type != null) {
                    m_treeType =
                            TreeTypeFactory.createCustomTreeTypeNodeForAttribute(mAttrQName,
                                                                                 TreeTypeFactory.createXQTypeNode(type));
                }
            }
            // Falls back to an empty-sequence type when there is no value child, no expression or
            // no return type, so this method does not return null once this branch has run.
            if (m_treeType == null) {
                m_treeType =
                        TreeTypeFactory.createCustomTreeTypeNodeForAttribute(mAttrQName,
                                                                             TreeTypeFactory.createXQTypeNode(XQueryType.EMPTY_SEQ));
            }
        }
        return m_treeType;
    }

    public DirAttributeConstructorEditor getEditor() {
        if (m_nodeEditor == null) {
            m_nodeEditor = new DirAttributeConstructorEditor(this);
        }
        return (DirAttributeConstructorEditor)m_nodeEditor;
    }

    @Override
    public String getExpression() {
        // Strips at most one leading and one trailing double quote from the value's source text,
        // for example "abc" becomes abc; single quotes are kept.
        if (mAttrValue != null) {
            String cond = mAttrValue.getSourceCode();
            if (cond.charAt(0) == '"') {
                cond = cond.substring(1);
            }
            if (cond.charAt(cond.length() - 1) == '"') {
                cond = cond.substring(0, cond.length() - 1);
            }
            return cond;
        }
        return null;
    }

    @Override
    public List<CodeChange> setExpression(String expression, final Map<INamespaceDecl, CodeChange> nsDeclsToAdd) {
        return getEditor().setExpression(expression, nsDeclsToAdd);
    }

    public boolean canDirectEdit() {
        return true;
    }

    public List<CodeChange> doDirectEdit(String editContent) {
        // An in-place edit goes to the editor's doDirectEdit, not to a rename as on the element
        // node.
        return getEditor().doDirectEdit(editContent);
    }

    public List<AbstractAction> getActions(ICommandProcessor cmdStack) {
        ArrayList<AbstractAction> actions = new ArrayList<AbstractAction>();

        // RemoveAction is the only action offered for an attribute.
        AbstractAction action = new AbstractNwNode.RemoveAction(cmdStack);
        actions.add(action);

        return actions;
    }
    
    public XQueryASTWrapperNode getAttrValueNode() { return mAttrValue; }

    @Override
    public String toString() {
        // The label shows the QName as rendered through this node's namespace context, not the
        // bare local part used by the element node.
        return I18NXQueryUtils.getFormattedResource("0.attrname.1", super.toString(), QNameUtil
            .qNameToString(this.mAttrQName, getContext()));
    }

    public void accept(NetworkVisitor nwVisitor) {
        nwVisitor.visit(this);
    }
}
