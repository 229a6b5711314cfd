package oracle.xquery.mapper.core.common.xquery.util;

import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.mapper.network.nodes.AbstractFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.ISourcingNode;
import oracle.xquery.mapper.core.model.util.XPath;

/**
 * One path by which a node draws data: the variable it refers to, the node that binds the
 * variable, the path into that node's type tree, the transforming function arguments passed on
 * the way, and the XPath written in the reference.
 */
public class SourcePath {

    private final QName m_referenceVarName;
    private final ISourcingNode m_node;
    private final TreePath m_treePath;
    private final List<AbstractFunctionCall.ArgumentNode> m_transformations;
    private final XPath m_originalXPath;

    /**
     * The path of a root source, such as a parameter: its whole type tree, under its own variable.
     */
    public SourcePath(ISourcingNode node) {
        this(node.getVariableName(), node, new TreePath(node.getTreeType()), false,
             Collections.<AbstractFunctionCall.ArgumentNode>emptyList(), null);
    }

    /**
     * The flag is passed by the callers (true unless the source is a parameter or a sourcing
     * function call referred to by a variable) but read by none, so it is not kept.
     */
    public SourcePath(QName referenceVarName, ISourcingNode node, TreePath treePath, boolean flag,
                      List<AbstractFunctionCall.ArgumentNode> transformations, XPath originalXPath) {
        m_referenceVarName = referenceVarName;
        m_node = node;
        m_treePath = treePath;
        m_transformations = transformations;
        m_originalXPath = originalXPath;
    }

    public QName getReferenceVarName() {
        return m_referenceVarName;
    }

    public ISourcingNode getNode() {
        return m_node;
    }

    public TreePath getTreePath() {
        return m_treePath;
    }

    public List<AbstractFunctionCall.ArgumentNode> getTransformations() {
        return m_transformations;
    }

    public XPath getOriginalXPath() {
        return m_originalXPath;
    }

    @Override
    public String toString() {
        return m_referenceVarName + ": " + m_treePath;
    }
}
