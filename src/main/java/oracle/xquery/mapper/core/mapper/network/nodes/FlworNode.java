package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.xquery.util.SourcePath;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.FlworEditor;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.util.Reference;

/**
 * Network node for a FLWOR expression. Children keep the AST clause order. The where, order by and
 * return nodes are also held in fields for direct access, and replaceChild keeps those fields in
 * step with the children.
 */
public class FlworNode extends UnReferableNode implements IExpressionSnippetProvider {
    //the where node if present or null
    private WhereClause m_whereNode = null;
    //the orderby node if present or null
    private OrderByClause m_orderByNode = null;
    //the return clause expression
    private AbstractNwNode m_returnBodyNode = null;

    /**
     * Builds a new FLWOR from one for/let clause and a return body. The clause is inserted first
     * so the child order matches source order. The where and order by fields stay null.
     */
    public FlworNode(ForLetClause flClause, AbstractNwNode returnBodyExpr,
                     List<AbstractNwNode.RollbackAction> rollbackActions) {
        super(INwNode.NodeType.FLWOR);
        this.mMutationStatus = MutationStatus.ADDED;
        // insert the for let clause to the children node
        this.insertChild(flClause, -1, rollbackActions);

        // add the return expression.
        this.m_returnBodyNode = returnBodyExpr;
        this.insertChild(returnBodyExpr, -1, rollbackActions);
    }

    /**
     * Builds from the AST. Token types 300 and 311 both become a ForLetClause, 322 an
     * OrderByClause, 344 the return body, 372 a WhereClause and 377 a GroupByNode. Any other child
     * type gets no node. Several for/let clauses each get their own child, in source order.
     */
    FlworNode(List<INwNode> nodes, XQueryASTWrapperNode node, AbstractNwNode parent) {
        super(node, parent, INwNode.NodeType.FLWOR);

        List<XQueryASTWrapperNode> children = node.getChildren();
        for (XQueryASTWrapperNode child : children) {
            // dispatch on the clause token type
            switch (child.getType()) {
            case 300:
            case 311: {
                AbstractNwNode flClause = new ForLetClause(nodes, child, this);
                addChild(flClause);
                nodes.add(flClause);
                break;
            }
            case 322: {
                OrderByClause ob = new OrderByClause(nodes, child, this);
                addChild(ob);
                nodes.add(ob);
                m_orderByNode = ob;
                break;
            }
            case 344: {
                // The return token wraps the actual expression. Its first child is used, as a
                // MAPPING branch.
                XQueryASTWrapperNode returnBodyNode = child.getChildren().get(0);
                m_returnBodyNode =
                        NodeFactory.createNode(nodes, returnBodyNode, this, Reference.BranchKind.MAPPING);
                addChild(m_returnBodyNode);
                nodes.add(m_returnBodyNode);
                break;
            }
            case 372: {
                WhereClause wc = new WhereClause(nodes, child, this);
                addChild(wc);
                nodes.add(wc);
                m_whereNode = wc;
                break;
            }
            case 377: {
                AbstractNwNode grpByClause = new GroupByNode(nodes, child, this);
                addChild(grpByClause);
                nodes.add(grpByClause);
                break;
            }
            }
        }
    }

    /**
     * To get the referenced node for the given variable name in the FLWOR context. FLWOR is a
     * special case where we have independent for-let clauses. We override super
     * implementation such that we first try to resolve the variable name as part of the for-let
     * Clause of this FLWOR
     *
     * @param varName variable name
     * @return referenced node
     */
    @Override
    public AbstractNwNode getReferredNode(QName varName) {

        // first see of this belongs to any of the for let child.
        for (AbstractNwNode child : getChildren()) {
            // Children are scanned in order, and for/let and group-by bindings share the same
            // pass. If a name is bound more than once, the earliest child binding it wins.
            if (child instanceof ForLetClause) {
                for (AbstractNwNode gchild : child.getChildren()) {
                    if (gchild instanceof ForLetExpr) {
                        QName var = ((ForLetExpr)gchild).getVariableName();
                        if (var.equals(varName)) {
                            return gchild;
                        }
                    }
                }

            } else if (child instanceof GroupByNode) {
                GroupByNode grpBy = (GroupByNode)child;
                // Grouping variable names may be unset; a GroupBy2Node without an "as" part never
                // gets one. Hence the null checks before comparing.
                if (grpBy.getVariableName() != null && grpBy.getVariableName().equals(varName)) {
                    return grpBy;
                }
                for (GroupBy2Node grpBy2 : grpBy.getGroupBy2Nodes()) {
                    if (grpBy2.getVariableName() != null &&
                        grpBy2.getVariableName().equals(varName)) {
                        return grpBy2;
                    }
                }
            }
        }

        // this is not the node where the variable is defined. hence find
        // the node from its
        // parent node wiht respect to the scope which was captured during model
        // building.
        return super.getReferredNode(varName);
    }

    @Override
    public IXQTreeTypeNode getTreeType() {
        // The type comes from the return body and is cached. While there is no return body it
        // stays null, and a later call tries again.
        if ((m_treeType == null) && (m_returnBodyNode != null)) {
            m_treeType = m_returnBodyNode.getTreeType();
        }
        return m_treeType;
    }

    @Override
    public AbstractNwNode getNodeRep() {
        // The FLWOR is represented by its return body, or by null if there is none.
        return (m_returnBodyNode != null) ? m_returnBodyNode.getNodeRep() : null;
    }

    @Override
    public FlworEditor getEditor() {
        if (m_nodeEditor == null) {
            m_nodeEditor = new FlworEditor(this);
        }

        return (FlworEditor)m_nodeEditor;
    }

    public WhereClause getWhereClause() {
        return m_whereNode;
    }

    public OrderByClause getOrderByClause() {
        return m_orderByNode;
    }


    /**
     * Gets the last for-let clause.
     *
     * @return last for-let clause
     */
    public ForLetClause getLastForLetClause() {

        ForLetClause lastForLet = null;

        for (AbstractNwNode child : getChildren()) {
            if (child instanceof ForLetClause) {
                // keep setting this maintain last
                lastForLet = (ForLetClause)child;
            }
        }
        // Precondition: at least one for/let clause exists. With assertions disabled, the method
        // returns null instead.
        assert lastForLet != null;
        return lastForLet;
    }

    public AbstractNwNode getReturnBodyNode() {
        return m_returnBodyNode;
    }

    /* (non-Javadoc)
   * @see oracle.xquery.mapper.core.mapper.network.nodes.IExpressionSnippetProvider#getExpression()
   */
    @Override
    public String getExpression() {
        // The snippet is the source of the return body's representation, not of the whole FLWOR.
        if (getNodeRep() != null) {
            return getNodeRep().getASTWrapperNode().getSourceCode();
        }
        return null;
    }

    /* (non-Javadoc)
   * @see oracle.xquery.mapper.core.mapper.network.nodes.IExpressionSnippetProvider#setExpression(java.lang.String, java.util.Map)
   */
    @Override
    public List<CodeChange> setExpression(String expression,
                                          Map<INamespaceDecl, CodeChange> nsDeclsToAdd) {
        return getEditor().setExpression(expression, nsDeclsToAdd);
    }

    @Override
    public List<SourcePath> getSourcePaths() {
        // Source paths come only from for/let clauses. Where, order by, group by and return
        // children add none. The result is cached after the first call.
        if (m_sourcePaths == null) {
            m_sourcePaths = new ArrayList<SourcePath>();
            for (AbstractNwNode child : getChildren()) {
                if (child.getNodeType() != NodeType.FOR_LET_CLAUSE) {
                    continue;
                }
                m_sourcePaths.addAll(child.getSourcePaths());
            }
        }
        return m_sourcePaths;
    }

    /**
     * Replaces given child with a new node. Also updates necessary internal
     * variables.
     *
     * @param oldChild old child to be replaced
     * @param newChild new child
     * @param rollbackActions rollback actions
     */
    @Override
    public void replaceChild(final AbstractNwNode oldChild, final AbstractNwNode newChild,
                             List<RollbackAction> rollbackActions) {
        // The base replacement runs first; the cached fields are then synced. Each field swap adds
        // its own rollback action that restores the old reference. The casts require a replacement
        // for the where or order by slot to be of the same class.
        super.replaceChild(oldChild, newChild, rollbackActions);
        if (oldChild == m_whereNode) {
            m_whereNode = (WhereClause)newChild;
            if (rollbackActions != null) {
                RollbackAction newRbAction = new RollbackAction() {
                    public void run() {
                        m_whereNode = (WhereClause)oldChild;
                    }
                };
                rollbackActions.add(newRbAction);
            }
        } else if (oldChild == m_orderByNode) {
            m_orderByNode = (OrderByClause)newChild;
            if (rollbackActions != null) {
                RollbackAction newRbAction = new RollbackAction() {
                    public void run() {
                        m_orderByNode = (OrderByClause)oldChild;
                    }
                };
                rollbackActions.add(newRbAction);
            }
        } else if (oldChild == m_returnBodyNode) {
            m_returnBodyNode = newChild;
            if (rollbackActions != null) {
                RollbackAction newRbAction = new RollbackAction() {
                    public void run() {
                        m_returnBodyNode = oldChild;
                    }
                };
                rollbackActions.add(newRbAction);
            }
        }
    }

    @Override
    public void accept(NetworkVisitor nwVisitor) {
        nwVisitor.visit(this);
    }
}
