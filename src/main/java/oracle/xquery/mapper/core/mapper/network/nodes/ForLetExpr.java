/*
 * Represents one variable binding inside a for or let clause: a variable name, an optional
 * positional variable, and a right-hand-side expression child. The parser constructor reads every
 * AST child except the last as a declaration and builds the last one as the expression, using the
 * CYCLING branch kind. Tree type and source paths come from that expression and are cached on
 * first request, unless the editing constructor supplies a target type up front. Whether the
 * binding is a for or a let is read from the parent ForLetClause at call time.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.namespace.IXqNamespaceContext;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.common.xquery.util.SourcePath;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.ForLetExprEditor;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.model.util.Reference;

public class ForLetExpr extends ReferableNode {

    // Internal pointer to the condition node.
    private AbstractNwNode m_rhsExpr = null;
    /**
     * Defaults to an empty list, so callers get no arguments rather than null when the expression
     * is not a function call.
     */
    private List<AbstractFunctionCall.ArgumentNode> m_args =
        Collections.<AbstractFunctionCall.ArgumentNode> emptyList();

    // optional positional variable
    private QName m_positionalVar = null;

    /**
     * Editing constructor: tgtType is stored directly, so getTreeType returns it instead of asking
     * the condition node; the node is marked ADDED.
     */
    public ForLetExpr(QName cyclingVarName, AbstractNwNode cyclngCondition, IXQTreeTypeNode tgtType,
                      List<RollbackAction> rollbackActions) {

        super(NodeType.FOR_LET_EXPR);
        mMutationStatus = MutationStatus.ADDED;

        m_treeType = tgtType;
        setVariableName(cyclingVarName);
        m_rhsExpr = cyclngCondition;
        insertChild(cyclngCondition, -1, rollbackActions);
    }

    /**
     * Parser constructor; the parent ForLetClause later supplies the for/let flag through
     * isForClause.
     */
    ForLetExpr(List<INwNode> nodes, XQueryASTWrapperNode node, ForLetClause parent) {

        super(node, parent, NodeType.FOR_LET_EXPR);

        List<XQueryASTWrapperNode> children = node.getChildren();
        //Process all nodes except the last one, which is the actual expression

        int n = children.size();
        // With children [name, type, expr], n is 3 and the loop visits indexes 0 and 1 only. Child
        // types other than the three handled below are ignored.
        for (int i = 0; i < n - 1; i++) {
            XQueryASTWrapperNode child = children.get(i);
            // 370: variable name, 360: type declaration, 334: positional variable
            if (child.getType() == 370) {
                // The variable token sits under the first grandchild and is resolved against this
                // node's namespace context.
                setVariableName(QNameUtil.qnameFromToken(child.getChildren().get(0).getToken(),
                                                         getContext(), IXqNamespaceContext.QNameKind.GENERAL));
            } else if (child.getType() == 360) {
                //skip the type info node
            } //positional variable
            else if (child.getType() == 334) {
                // The positional variable's token lies one level deeper than the variable name's.
                m_positionalVar =
                        QNameUtil.qnameFromToken(child.getChildren().get(0).getChildren().get(0).getToken(),
                                                 getContext(), IXqNamespaceContext.QNameKind.GENERAL);
            }
        }

        // The last child is always taken as the expression; with a single child no variable name
        // is set.
        m_rhsExpr =
                NodeFactory.createNode(nodes, children.get(children.size() - 1), this, Reference.BranchKind.CYCLING);
        nodes.add(m_rhsExpr);
        addChild(m_rhsExpr);
        // Arguments are captured once, here; m_rhsExpr is assigned only in the constructors.
        if (m_rhsExpr.getNodeType() == NodeType.FUNCTION_CALL) {
            m_args = ((AbstractFunctionCall)m_rhsExpr).getArgumentNodes();
        }
    }

    @Override
    public IXQTreeTypeNode getTreeType() {
        if (m_treeType == null) {
            // Falls back to the expression's type when no target type was given.
            m_treeType =  m_rhsExpr.getTreeType();
        }
        return m_treeType;
    }

    @Override
    public ForLetExprEditor getEditor() {
        if (m_nodeEditor == null) {
            m_nodeEditor = new ForLetExprEditor(this);
        }

        return (ForLetExprEditor)m_nodeEditor;
    }

    @Override
    public List<SourcePath> getSourcePaths() {
        if (m_sourcePaths == null) {
            m_sourcePaths = new ArrayList<SourcePath>();
            // The source paths are exactly those of the right-hand expression, copied once and
            // cached.
            m_sourcePaths.addAll(m_rhsExpr.getSourcePaths());
        }
        return m_sourcePaths;
    }

    public QName getPositionalVar() {
        return m_positionalVar;
    }

    /**
     * Returns the right hand side expression node of the ForLet expression.
     *
     * @return right hand side expression node
     */
    public AbstractNwNode getRHSExprNode() {
        return m_rhsExpr;
    }

    public List<AbstractFunctionCall.ArgumentNode> getArgumentNodes() {
        return m_args;
    }

    /**
     * Returns true if the forletclause represents forclause, false if its letclause
     *
     * @return true for a for clause, false for a let clause
     */
    public boolean isForClause() {
        // Requires the parent to be a ForLetClause, which that class sets when it adopts this
        // expression.
        return ((ForLetClause)getParent()).isForClause();
    }

    @Override
    public void accept(NetworkVisitor nwVisitor) {
        nwVisitor.visit(this);
    }
}
