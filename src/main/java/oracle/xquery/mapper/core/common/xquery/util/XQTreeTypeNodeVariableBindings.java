package oracle.xquery.mapper.core.common.xquery.util;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.xml.xquery.util.Pair;
import oracle.xquery.mapper.core.mapper.network.nodes.ISourcingNode;

/**
 * The bindings of one variable on a node of the source type tree: the network nodes that bind the
 * variable there, each with a flag telling whether the binding is active (a group by that eclipses
 * the variable turns it off).
 */
public class XQTreeTypeNodeVariableBindings {

    private final QName m_varName;
    private final List<Pair<ISourcingNode, Boolean>> m_boundNodes = new ArrayList<Pair<ISourcingNode, Boolean>>();

    public XQTreeTypeNodeVariableBindings(QName varName) {
        m_varName = varName;
    }

    public QName getVariableName() {
        return m_varName;
    }

    public List<Pair<ISourcingNode, Boolean>> getBoundNodes() {
        return m_boundNodes;
    }

    public void addBoundNode(ISourcingNode node, boolean active) {
        m_boundNodes.add(new Pair<ISourcingNode, Boolean>(node, active));
    }

    @Override
    public String toString() {
        return "$" + m_varName.getLocalPart();
    }
}
