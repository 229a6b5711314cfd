package oracle.xquery.mapper.core.common.xquery.util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.mapper.network.nodes.AbstractFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.ISourcingNode;

/**
 * The nodes a variable is bound to in the network: for each, the path into its type tree, whether
 * it is a root data source, and the transforming function arguments on the way.
 */
public class VariableBindings {

    private final QName m_varName;
    private final List<BindingInfo> m_boundNodes = new ArrayList<BindingInfo>();

    public VariableBindings(QName varName) {
        m_varName = varName;
    }

    public QName getVariableName() {
        return m_varName;
    }

    public List<BindingInfo> getBoundNodes() {
        return m_boundNodes;
    }

    public void addBoundNode(ISourcingNode node, TreePath path, boolean isSourceNode,
                             List<AbstractFunctionCall.ArgumentNode> transformations) {
        m_boundNodes.add(new BindingInfo(node, path, isSourceNode, transformations));
    }

    @Override
    public String toString() {
        return m_varName + " " + m_boundNodes;
    }

    public static class BindingInfo {

        private final ISourcingNode m_node;
        private final TreePath m_path;
        private final boolean m_isSourceNode;
        private final List<AbstractFunctionCall.ArgumentNode> m_transformations;

        BindingInfo(ISourcingNode node, TreePath path, boolean isSourceNode,
                    List<AbstractFunctionCall.ArgumentNode> transformations) {
            m_node = node;
            m_path = path;
            m_isSourceNode = isSourceNode;
            m_transformations = transformations;
        }

        public ISourcingNode getNode() {
            return m_node;
        }

        public TreePath getPath() {
            return m_path;
        }

        /**
         * True when the node is a root data source (a parameter or a sourcing function call).
         */
        public boolean isSourceNode() {
            return m_isSourceNode;
        }

        public List<AbstractFunctionCall.ArgumentNode> getTransformations() {
            return m_transformations;
        }

        @Override
        public String toString() {
            return m_node + " " + m_path;
        }
    }
}
