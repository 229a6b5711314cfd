package oracle.xquery.mapper.core.mapper.type;

import java.util.List;

import javax.swing.tree.TreeNode;
import javax.xml.namespace.QName;

public interface ITreeTypeNode extends TreeNode {

    public QName getQName();
    
    public void setName(QName name);
    
    public List<ITreeTypeNode> getChildren();
    
    public void addChild(ITreeTypeNode node);
    
    public ITreeTypeNode getParent();
    
    /**
     * Sets the parent node of this node.
     */
    public void setParent(ITreeTypeNode node);
    
    public boolean isTrimmed();
}
