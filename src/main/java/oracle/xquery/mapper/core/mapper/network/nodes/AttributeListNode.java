/*
 * Network node for the attribute list of an element constructor. Its children are one
 * DirAttributeConstructorNode per attribute in the AST. Edits go through an AttributeListEditor
 * created on first request, and visitors reach the node through accept.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.common.xquery.util.SchemaTypeUtil;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INodeEditor;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.AttributeListEditor;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;
import oracle.xquery.mapper.core.model.util.Reference;

public class AttributeListNode extends AbstractNwNode {

    /**
     * Creates an empty list for an element that is being added, with no AST node, parent or
     * children until it is attached and filled.
     */
    public AttributeListNode() {
        super(NodeType.ATTRIBUTE_LIST);
        mMutationStatus = MutationStatus.ADDED;
    }

    /**
     * Each AST child is treated as one direct attribute constructor. Every created node is
     * attached here and also appended to the shared flat list nodes, so that list gains the
     * attributes in AST order.
     */
    AttributeListNode(List<INwNode> nodes, XQueryASTWrapperNode node,
            AbstractNwNode parent, Reference.BranchKind branchKind) {
        super(node, parent, NodeType.ATTRIBUTE_LIST);

        for (XQueryASTWrapperNode child: node.getChildren()) {
            DirAttributeConstructorNode childNode = new DirAttributeConstructorNode(
                    nodes, child, this, branchKind);
            addChild(childNode);
            nodes.add(childNode);
        }
    }

    @Override
    public INodeEditor getEditor() {
        // Replaces the generic editor; it is created once and reused on later calls.
        if (m_nodeEditor == null) {
            m_nodeEditor = new AttributeListEditor(this);
        }
        return m_nodeEditor;
    }

    private List<XQueryASTWrapperNode> reorderAttributes(
            INwNode grandParent, XQueryASTWrapperNode parent) {
        // Determine the ordering of the child type nodes
        IXQTreeTypeNode rootTypeNode = null;
        List<QName> typeNodeChildren = null;

        Context ctx = grandParent.getParent().getContext();
        QName grandParentName = grandParent.getTreeType().getQName();
        if (grandParentName != null) {
            XQueryType xqType = SchemaTypeUtil.qnameToXQueryType(QNameUtil
                    .normalizeNsUri(grandParentName, ctx), ctx);
            if (xqType != null) {
                rootTypeNode = TreeTypeFactory.createXQTypeNode(xqType);

                int numChildren = rootTypeNode.getChildCount();

                typeNodeChildren = new ArrayList<QName>(numChildren);

                for (int i = 0; i < numChildren; i++) {
                    IXQTreeTypeNode treeNode = (IXQTreeTypeNode) rootTypeNode
                            .getChildAt(i);

                    if (treeNode.isAttribute()) {
                        QName qName = treeNode.getQName();

                        if (qName != null) {
                            qName = QNameUtil.normalizeNsUri(qName, ctx);

                            typeNodeChildren.add(qName);
                        }
                    }
                }
            }
        }

        if ((rootTypeNode == null) || (typeNodeChildren.isEmpty())) {
            return parent.getChildren();
        }

        HashMap<QName, XQueryASTWrapperNode> children = new HashMap<QName, XQueryASTWrapperNode>();

        List<XQueryASTWrapperNode> rearrangedChildren = new ArrayList<XQueryASTWrapperNode>(
                children.size());

        for (XQueryASTWrapperNode child : parent.getChildren()) {
            XQueryASTWrapperNode attributeName = child.getChildren().get(0);
            QName name = QNameUtil.normalizeNsUri(QNameUtil
                    .qnameFromToken(attributeName.getToken()), ctx);
            children.put(name, child);
        }

        for (QName typeChildName : typeNodeChildren) {
            XQueryASTWrapperNode node = children.get(typeChildName);

            if (node != null) {
                rearrangedChildren.add(node);
                children.remove(typeChildName);
            }
        }

        for (XQueryASTWrapperNode node : children.values()) {
            rearrangedChildren.add(node);
        }

        return rearrangedChildren;
    }

    @Override
    public void accept(NetworkVisitor nwVisitor) {
        // Double dispatch: the visitor's overload for AttributeListNode handles this node.
        nwVisitor.visit(this);
    }
}
