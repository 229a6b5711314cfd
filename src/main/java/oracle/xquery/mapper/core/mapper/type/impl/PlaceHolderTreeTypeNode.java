package oracle.xquery.mapper.core.mapper.type.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.tree.TreeNode;
import javax.xml.namespace.QName;

import oracle.xml.xquery.types.XQueryTypeNode;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.Debug;
import oracle.xquery.mapper.core.common.xquery.util.XQTreeTypeNodeVariableBindings;
import oracle.xquery.mapper.core.mapper.type.IPlaceHolderTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;

/**
 * This is a delegator class for IXQTreeTypeNode implementations, e.g. XQTreeTypeNode.
 *
 */
public class PlaceHolderTreeTypeNode extends XQTreeTypeNode implements IPlaceHolderTreeTypeNode {

    private XQTreeTypeNode m_xqTreeTypeNode;

    public PlaceHolderTreeTypeNode(IXQTreeTypeNode xqTreeTypeNode) {
        m_xqTreeTypeNode = (XQTreeTypeNode) xqTreeTypeNode;
        Debug.where((short ) 1);
        Debug.calledFrom((short )1);
        Debug.write((short ) 1, m_xqTreeTypeNode);

        // children are added lazily
    }

    @Override
    protected boolean checkElementInCondition(IXQTreeTypeNode t, boolean addNewNode,
                                              boolean doSet, Context ctx) {
        return m_xqTreeTypeNode.checkElementInCondition(t, addNewNode, doSet, ctx);
    }

    @Override
        protected boolean checkElementInList(IXQTreeTypeNode t, boolean addNewNode, boolean doSet, Context ctx) {
        return m_xqTreeTypeNode.checkElementInList(t, addNewNode, doSet, ctx);
    }

    @Override
    public List<ITreeTypeNode> getChildren() {

        if (m_children == null || m_children.isEmpty()) {
            m_children = new ArrayList<ITreeTypeNode>();

            for (ITreeTypeNode orignalNode : m_xqTreeTypeNode.getChildren()) {
                IPlaceHolderTreeTypeNode plNode =
                    TreeTypeFactory.createPlaceHolderTreeTypeNode((IXQTreeTypeNode)orignalNode);
                m_children.add(plNode);
            }
        }
        return m_children;
    }

    public IXQTreeTypeNode getRealNode() {
        return m_xqTreeTypeNode;
    }

    public QName getContentName() {
        return m_xqTreeTypeNode.getContentName();
    }

    public IXQTreeTypeNode getTargetType() {
        return m_xqTreeTypeNode.getTargetType();

    }

    public void setTargetType(IXQTreeTypeNode targ) {
        /* No op */

    }

    public XQueryTypeNode getType() {
        return m_xqTreeTypeNode.getType();
    }

    public boolean isAlternate() {

        return m_xqTreeTypeNode.isAlternate();
    }

    public boolean isAttribute() {

        return m_xqTreeTypeNode.isAttribute();
    }

    public boolean isComplexType() {
        return m_xqTreeTypeNode.isComplexType();
    }

    public boolean isAtomicType() {
        return m_xqTreeTypeNode.isAtomicType();
    }
    
    public boolean isElement() {
        return m_xqTreeTypeNode.isElement();
    }

    public boolean isPlus() {
        return m_xqTreeTypeNode.isPlus();
    }

    public boolean isQuestion() {
        return m_xqTreeTypeNode.isQuestion();
    }

    public boolean isRequired() {

        return m_xqTreeTypeNode.isRequired();

    }
    
    public boolean canBeMultiple() {
        return m_xqTreeTypeNode.canBeMultiple();
    }

    public boolean isSameNode(IXQTreeTypeNode t) {
        return m_xqTreeTypeNode.isSameNode(t);
    }

    public boolean isSequence() {
        return m_xqTreeTypeNode.isSequence();
    }

    public boolean isShowStructureDifference() {
        return m_xqTreeTypeNode.isShowStructureDifference();
    }

    public boolean isShowTargetType() {
        return m_xqTreeTypeNode.isShowTargetType();
    }

    public boolean isShuffle() {
        return m_xqTreeTypeNode.isShuffle();
    }

    public boolean isStar() {
        return m_xqTreeTypeNode.isStar();

    }

    public void removeChild(XQTreeTypeNode child) {
        m_xqTreeTypeNode.removeChild(child);
    }

    public void replaceChild(XQTreeTypeNode oldNode,
                             XQTreeTypeNode newNode) {
        m_xqTreeTypeNode.replaceChild(oldNode, newNode);
    }

    public void setShowStructureDifference(boolean showDiff) {
        m_xqTreeTypeNode.setShowStructureDifference(showDiff);
    }

    public void setShowTargetType(boolean showTarget) {
        m_xqTreeTypeNode.setShowTargetType(showTarget);

    }

    public void setTargetRecurse(IXQTreeTypeNode inTree) {
        /* No op */

    }

    public void setTargetRecurse4Diff(IXQTreeTypeNode inTree, boolean forCustCSaux, Context ctxt) {
        /* No op */

    }

    public String toString() {
        return m_xqTreeTypeNode.toString();

    }

    public Enumeration children() {

        return new Enumeration() {
            int i = 0;

            public boolean hasMoreElements() {
                return getChildren() != null && getChildren().size() > i;
            }

            public Object nextElement() {
                if (getChildren() != null && getChildren().size() > i) {
                    return getChildren().get(i++);
                } else {
                    throw new NoSuchElementException();
                }
            }
        };
    }

    public boolean getAllowsChildren() {
        return m_xqTreeTypeNode.getAllowsChildren();
    }

    public TreeNode getChildAt(int childIndex) {
        if (childIndex < 0 || childIndex >= getChildCount())
            return null;
        return (TreeNode) getChildren().get(childIndex);
    }

    public int getChildCount() {
        return getChildren().size();
    }

    public int getIndex(TreeNode node) {
        return m_children != null ? m_children.indexOf(node) : -1;
    }

    public QName getQName() {
        return m_xqTreeTypeNode.getQName();
    }

    public boolean isLeaf() {
        return m_xqTreeTypeNode.isLeaf();
    }

    public boolean isZone() {
        return m_xqTreeTypeNode.isZone();
    }

    public void setZone(boolean value) {
        m_xqTreeTypeNode.setZone(value);
    }

    public List<XQTreeTypeNodeVariableBindings> getBindingsList() {
        return Collections.EMPTY_LIST;
    }


}
