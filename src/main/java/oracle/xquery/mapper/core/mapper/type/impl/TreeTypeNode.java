package oracle.xquery.mapper.core.mapper.type.impl;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.tree.TreeNode;
import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.model.util.IZoneable;

public abstract class TreeTypeNode implements ITreeTypeNode, IZoneable {
    protected int m_count = 1;
    protected boolean m_isTrimmed;
    
    protected QName m_name = null;

    private ITreeTypeNode m_parent = null;

    protected List<ITreeTypeNode> m_children  = null;
    
   protected boolean m_zone;


    public TreeTypeNode() {

    }
    
    /**
     * Returns the name of this node.
     */
    public QName getQName(){
        return m_name;
    }
    
    public void setName(QName name){
        this.m_name = name;
    }

    public TreeNode getChildAt(int childIndex) {
        return getChildren() == null || Collections.EMPTY_LIST == getChildren() ? null : 
                    getChildren().get(childIndex);
    }

    public int getChildCount() {
        return getChildren() != null ? getChildren().size() : 0;
    }

    public int getIndex(TreeNode node) {
        return m_children != null ? m_children.indexOf(node) : -1;
    }

    public boolean getAllowsChildren() {
        return getChildren().size() > 0;
    }

    public boolean isLeaf() {
        return getChildren().size() <= 0;
    }

    public List<ITreeTypeNode> getChildren() {
        return m_children != null ? m_children : Collections.EMPTY_LIST;
    }
    
    public Enumeration children() {
        return new Enumeration() {
            int i = 0;

            public boolean hasMoreElements() {
                return getChildren() != null && getChildren().size() > i;
            }

            public Object nextElement() {
                if (getChildren() != null && getChildren().size() > i)
                    return getChildren().get(i++);
                else
                    throw new NoSuchElementException();
            }
        };
    }

    public boolean isZone() {
        return m_zone;
    }
    
    public void setZone(boolean value) {
        m_zone = value;
    }
    /**
     * Add a Child node to the tree.
     * 
     * @param child
     *            The child node
     */
    public abstract void addChild(ITreeTypeNode child);

    public ITreeTypeNode getParent() {
        return m_parent;
    }

    public void setParent(ITreeTypeNode parent) {
        m_parent = parent;
    }

    /**
     * Returns the root of this node's tree.
     * 
     * @return The root node of the tree
     */
    protected TreeTypeNode getRoot() {
        return m_parent == null ? this :
            ((TreeTypeNode) m_parent).getRoot();
    }

    /**
     * Provides a string representation of this node: the local part of its
     * name, if it has one.
     * 
     * @return The String representation of this node
     */
    public String toString() {
        if (m_name != null)
            return m_name.getLocalPart();
        else 
            return super.toString();
    }
}
