package oracle.xquery.mapper.core.common.xquery.util;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xml.xquery.xdbc.Context;

/**
 * A navigable wrapper around a node of the parser's AST, on which the network nodes are built. The
 * children are wrapped once, on first use, and know this wrapper as their parent. Two wrappers are
 * equal when they wrap the same AST node.
 */
public class XQueryASTWrapperNode {

    private final XQueryAST m_ast;
    private final XQueryASTWrapperNode m_parent;
    private List<XQueryASTWrapperNode> m_children;

    public XQueryASTWrapperNode(XQueryAST root) {
        this(root, null);
    }

    private XQueryASTWrapperNode(XQueryAST ast, XQueryASTWrapperNode parent) {
        m_ast = ast;
        m_parent = parent;
    }

    public XQueryAST getToAST() {
        return m_ast;
    }

    public int getType() {
        return m_ast.getType();
    }

    public XQueryASTWrapperNode getParent() {
        return m_parent;
    }

    public List<XQueryASTWrapperNode> getChildren() {
        if (m_children == null) {
            m_children = new ArrayList<XQueryASTWrapperNode>();
            for (int i = 0; i < m_ast.getChildCount(); i++) {
                m_children.add(new XQueryASTWrapperNode(m_ast.getChild(i), this));
            }
        }
        return m_children;
    }

    /**
     * The source offset of the node's first character.
     */
    public int getStart() {
        return ASTUtil.getStart(m_ast);
    }

    /**
     * The source offset just after the node's last character.
     */
    public int getEnd() {
        return ASTUtil.getEnd(m_ast);
    }

    public String getSourceCode() {
        return ASTUtil.getSourceCode(m_ast);
    }

    public XQueryToken getToken() {
        return m_ast.getToken();
    }

    /**
     * The token at the given index of the token stream the node was parsed from.
     */
    public XQueryToken getTokenAt(int tokIdx) {
        return m_ast.getTokenAt(tokIdx);
    }

    public int getStartTokenIndex() {
        return m_ast.getTokenStartIndex();
    }

    public int getEndTokenIndex() {
        return m_ast.getTokenStopIndex();
    }

    public Expression getExpression() {
        return m_ast.getExpression();
    }

    /**
     * The static context in scope at this node: that of the node's compiled expression, else of
     * the nearest enclosing node that has one, else of the first expression below it.
     */
    public Context getContext() {
        for (XQueryASTWrapperNode node = this; node != null; node = node.m_parent) {
            Expression expr = node.getExpression();
            if (expr != null && expr.getContext() != null) {
                return expr.getContext();
            }
        }
        return findContextBelow(this);
    }

    private static Context findContextBelow(XQueryASTWrapperNode node) {
        for (XQueryASTWrapperNode child : node.getChildren()) {
            Expression expr = child.getExpression();
            Context ctx = (expr != null) ? expr.getContext() : findContextBelow(child);
            if (ctx != null) {
                return ctx;
            }
        }
        return null;
    }

    /**
     * True when node is this node or lies at most depth levels below it.
     */
    public boolean isOwnerOf(XQueryASTWrapperNode node, int depth) {
        XQueryAST ast = (node == null) ? null : node.getToAST();
        for (int i = 0; ast != null && i <= depth; i++) {
            if (ast == m_ast) {
                return true;
            }
            ast = ast.getParent();
        }
        return false;
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof XQueryASTWrapperNode) && ((XQueryASTWrapperNode) other).m_ast == m_ast;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(m_ast);
    }

    @Override
    public String toString() {
        return m_ast.getType() + ": " + getSourceCode();
    }
}
