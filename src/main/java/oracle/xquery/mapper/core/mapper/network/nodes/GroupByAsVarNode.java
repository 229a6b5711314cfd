/*
 * Represents the alias variable of a group-by key. It has no children of its own and passes type
 * and source-path questions to the key expression it was built with. Its variable name is taken
 * from the source text of the first child of the variable-reference element.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.common.xquery.util.SourcePath;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.AbstractNodeEditor;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.IReferableNodeEditor;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;

public class GroupByAsVarNode extends ReferableNode {

    private AbstractNwNode m_groupExpr;

    //this is just an alias for group by expr, so no need for an node in the middle
    GroupByAsVarNode(List<INwNode> nodes, XQueryASTWrapperNode varRefElement, AbstractNwNode parent, 
            AbstractNwNode groupExpr) {
        // The node is built from the alias element but is attached, and its source paths are
        // collected, through the key expression passed in.
        super(varRefElement, parent, NodeType.GROUP_BY_AS_VAR);
        m_groupExpr = groupExpr;
        // The name comes from raw source text via stringToQName, unlike ForLetExpr, which resolves
        // a token against the namespace context.
        setVariableName(QNameUtil.stringToQName(varRefElement.getChildren().get(0).getSourceCode()));        
    }

    @Override
    public IXQTreeTypeNode getTreeType() {
        // No caching here: each call asks the key expression again.
        return m_groupExpr.getTreeType();
    }

    @Override
    public List<SourcePath> getSourcePaths() {
        if (m_sourcePaths == null) {
            m_sourcePaths = new ArrayList<SourcePath>();
            // With no group expression the result is an empty list, which is cached like a full
            // one.
            if (m_groupExpr != null) 
                m_sourcePaths.addAll(m_groupExpr.getSourcePaths());
        }
        return m_sourcePaths;
    }

    @Override
    public IReferableNodeEditor getEditor() {
        // The private editor is created on first request and then reused.
        if (m_nodeEditor == null) {
            m_nodeEditor = new GroupByAsVarNodeEditor(this);
        }

        return (IReferableNodeEditor)m_nodeEditor;
    }

    /**
     * A private editor that gives the alias node an IReferableNodeEditor.
     */
    private static class GroupByAsVarNodeEditor extends AbstractNodeEditor implements IReferableNodeEditor {

        public GroupByAsVarNodeEditor(GroupByAsVarNode node) {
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
