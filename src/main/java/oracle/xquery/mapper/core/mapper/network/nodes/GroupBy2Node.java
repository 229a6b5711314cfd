/*
 * Represents one grouping key of a group-by clause. The first AST child is built as the key
 * expression with the CONDITIONAL branch kind. An optional second child becomes a GroupByAsVarNode
 * alias that shares that expression. When the alias exists, this node takes the alias's name as
 * its own variable name, which FlworNode.getReferredNode compares against a requested variable
 * name. Tree type and source paths both come from the key expression and are cached after the
 * first call.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.xquery.util.SourcePath;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.AbstractNodeEditor;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.IReferableNodeEditor;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.model.util.Reference;

public class GroupBy2Node extends ReferableNode {

    private AbstractNwNode m_groupByExpr;
    private GroupByAsVarNode m_asVar;

    public GroupBy2Node(List<INwNode> nodes, XQueryASTWrapperNode node, AbstractNwNode parent) {
        super(node, parent, NodeType.GROUPBY2);
        List<XQueryASTWrapperNode> children = node.getChildren();
        // The key expression is registered in the shared nodes list before it is attached, and
        // becomes the first child.
        m_groupByExpr =
                NodeFactory.createNode(nodes, children.get(0), this, Reference.BranchKind.CONDITIONAL);
        nodes.add(m_groupByExpr);
        addChild(m_groupByExpr);
        // Without an alias the variable name stays unset; FlworNode checks for null before
        // comparing it.
        if (children.size() > 1) {
            // The alias receives the key expression itself, so both nodes report the same type and
            // source paths; the alias is the second child.
            m_asVar = new GroupByAsVarNode(nodes, children.get(1), this, m_groupByExpr);
            nodes.add(m_asVar);
            addChild(m_asVar);
            setVariableName(m_asVar.getVariableName());
        }
    }

    @Override
    public IXQTreeTypeNode getTreeType() {
        // Computed once from the key expression and cached in m_treeType.
        if (m_treeType == null) {
            m_treeType =  m_groupByExpr.getTreeType();
        }
        return m_treeType;
    }

    @Override
    public List<SourcePath> getSourcePaths() {
        if (m_sourcePaths == null) {
            m_sourcePaths = new ArrayList<SourcePath>();
            // The guard leaves an empty, cached list if no key expression exists.
            if (m_groupByExpr != null) 
                m_sourcePaths.addAll(m_groupByExpr.getSourcePaths());
        }
        return m_sourcePaths;
    }

    @Override
    public IReferableNodeEditor getEditor() {
        // The nested editor is created lazily and reused.
        if (m_nodeEditor == null) {
            m_nodeEditor = new GroupBy2NodeEditor(this);
        }

        return (IReferableNodeEditor)m_nodeEditor;
    }

    public INwNode getGroupByExpr() {
        return m_groupByExpr;
    }
    
    /**
     * A private editor that gives this node an IReferableNodeEditor.
     */
    private static class GroupBy2NodeEditor extends AbstractNodeEditor implements IReferableNodeEditor {

        public GroupBy2NodeEditor(GroupBy2Node node) {
            super(node);
        }
        
        @Override
        public List<CodeChange> renameVariable(QName newName) {
            return null;
        }
        
    }

    @Override
    public void accept(NetworkVisitor nwVisitor) {
        nwVisitor.visit(this);
    }
}
