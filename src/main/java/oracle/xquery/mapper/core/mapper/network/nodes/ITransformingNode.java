/*
 * Declares a network node that exposes a qualified name.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.mapper.network.INwNode;

public interface ITransformingNode extends INwNode{
    public QName getName();
}
