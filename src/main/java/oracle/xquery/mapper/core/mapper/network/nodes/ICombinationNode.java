/*
 * Declares a network node that combines other nodes, listing its contributing nodes and its tree
 * item name.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.List;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.mapper.network.INwNode;

public interface ICombinationNode extends INwNode{
    public List<INwNode> getContributingNodes();
    public QName getTreeItemName();
}
