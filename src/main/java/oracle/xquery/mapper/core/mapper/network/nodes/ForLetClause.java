package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.ArrayList;
import java.util.List;

import oracle.xquery.mapper.core.common.xquery.util.SourcePath;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.ForLetClauseEditor;

/**
 * Holds the ForLetExpr bindings of one for or let clause inside a FLWOR.
 */
public class ForLetClause extends AbstractNwNode {

    //flag indicating whether this is a For Clause or Let Clause
    private boolean m_isForClause = false;

    /**
     * A clause built through this constructor is always a for clause. The expression's parent is
     * set to this clause explicitly after insertion.
     */
    public ForLetClause(ForLetExpr forExpr, List<RollbackAction> rollbackActions) {

        super(NodeType.FOR_LET_CLAUSE);
        mMutationStatus = MutationStatus.ADDED;

        m_isForClause = true;
        insertChild(forExpr, -1, rollbackActions);
        forExpr.m_parent = this;
    }

    ForLetClause(List<INwNode> nodes, XQueryASTWrapperNode node, FlworNode parent) {

        super(node, parent, INwNode.NodeType.FOR_LET_CLAUSE);

        // 300 is the for clause token type
        m_isForClause = (node.getType() == 300);

        List<XQueryASTWrapperNode> children = node.getChildren();
        for (XQueryASTWrapperNode child : children) {
            // creates a forLet expression. If a for let expression contain
            // multiple $var in ($expr1, $var1 in $expr2) this will result in 2
            // ForLetExpr children which will be added to list if this ForLet
            // Node.
            ForLetExpr flExpr = new ForLetExpr(nodes, child, this);
            addChild(flExpr);
            nodes.add(flExpr);
        }
    }

    /**
     * Returns true if the forletclause represent forclause, false if its letclause
     *
     * @return true for a for clause, false for a let clause
     */
    public boolean isForClause() {
        return m_isForClause;
    }

    @Override
    public ForLetClauseEditor getEditor() {
        if (m_nodeEditor == null) {
            m_nodeEditor = new ForLetClauseEditor(this);
        }

        return (ForLetClauseEditor)m_nodeEditor;
    }

    @Override
    public List<SourcePath> getSourcePaths() {
        // Only FOR_LET_EXPR children contribute source paths. The list is cached after the first
        // call.
        if (m_sourcePaths == null) {
            m_sourcePaths = new ArrayList<SourcePath>();
            for (AbstractNwNode child : getChildren()) {
                if (child.getNodeType() != NodeType.FOR_LET_EXPR) {
                    continue;
                }
                m_sourcePaths.addAll(child.getSourcePaths());
            }
        }
        return m_sourcePaths;
    }

    @Override
    public void accept(NetworkVisitor nwVisitor) {
        nwVisitor.visit(this);
    }
}
