/* Stand-in for the XQuery engine's syntax tree node (oracle.xml.xquery.compiler.parser.XQueryAST), written from this project's calls. */
package oracle.xml.xquery.compiler.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.TreeNode;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.Tree;

/**
 * A node of the syntax tree. Its token gives its number (a lexed token, or an imaginary one for
 * a syntax node); its token start and stop indexes point into the token stream of the parse, so
 * getXQuery() gives back the exact source of the subtree. The compile step hangs a compiled node
 * on it.
 */
public class XQueryAST extends CommonTree {
    private List<XQueryToken> mStream;
    private TreeNode mTreeNode;

    public XQueryAST(XQueryToken token, List<XQueryToken> stream) {
        super(token);
        mStream = stream;
    }

    public XQueryAST(XQueryAST node) {
        super(node);
        setChildIndex(node.getChildIndex());
        mStream = node.mStream;
        mTreeNode = node.mTreeNode;
    }

    @Override
    public XQueryToken getToken() {
        return (XQueryToken) token;
    }

    @Override
    public XQueryAST getChild(int i) {
        if (children == null || i < 0 || i >= children.size()) {
            return null;
        }
        return (XQueryAST) children.get(i);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<XQueryAST> getChildren() {
        if (children == null) {
            return new ArrayList<XQueryAST>();
        }
        return new ArrayList<XQueryAST>((List<XQueryAST>) (List<?>) children);
    }

    @Override
    public XQueryAST getParent() {
        return (XQueryAST) parent;
    }

    public XQueryAST getFirstChild() {
        return getChild(0);
    }

    public XQueryAST getNextSibling() {
        XQueryAST parent = getParent();
        return parent == null ? null : parent.getChild(getChildIndex() + 1);
    }

    /** The tokens of the stream from this node's first to its last token, hidden ones included. */
    public List<XQueryToken> getTokens() {
        int start = getTokenStartIndex();
        int stop = getTokenStopIndex();
        if (mStream == null || start < 0 || stop < start) {
            return Collections.emptyList();
        }
        return mStream.subList(start, Math.min(stop + 1, mStream.size()));
    }

    /** The token at index i of the whole token stream. */
    public XQueryToken getTokenAt(int i) {
        if (mStream == null || i < 0 || i >= mStream.size()) {
            return null;
        }
        return mStream.get(i);
    }

    /** The source text of this subtree, as written. */
    public String getXQuery() {
        XQueryToken first = getTokenAt(getTokenStartIndex());
        XQueryToken last = getTokenAt(getTokenStopIndex());
        if (first == null || last == null) {
            return "";
        }
        CharStream input = first.getInputStream();
        if (input == null || last.getStopIndex() < first.getStartIndex()) {
            return "";
        }
        return input.substring(first.getStartIndex(), last.getStopIndex());
    }

    @Override
    public int getLine() {
        XQueryToken first = getTokenAt(getTokenStartIndex());
        return first != null ? first.getLine() : super.getLine();
    }

    @Override
    public int getCharPositionInLine() {
        XQueryToken first = getTokenAt(getTokenStartIndex());
        return first != null ? first.getCharPositionInLine() : super.getCharPositionInLine();
    }

    public TreeNode getTreeNode() {
        return mTreeNode;
    }

    public void setTreeNode(TreeNode node) {
        mTreeNode = node;
        if (node != null) {
            node.setSyntaxNode(this);
        }
    }

    /** The compiled expression hung on this node, if it is one. */
    public Expression getExpression() {
        return mTreeNode instanceof Expression ? (Expression) mTreeNode : null;
    }

    List<XQueryToken> getStream() {
        return mStream;
    }

    /** Walks the subtree: each node is visited with -1 before its children and with 1 after them. */
    public void visit(Visitor visitor) {
        visit(visitor, 0);
    }

    private void visit(Visitor visitor, int depth) {
        visitor.visit(this, -1, depth);
        for (XQueryAST child : getChildren()) {
            child.visit(visitor, depth + 1);
        }
        visitor.visit(this, 1, depth);
    }

    @Override
    public Tree dupNode() {
        return new XQueryAST(this);
    }

    /** Visits the nodes of a tree (see XQueryAST.visit). */
    public abstract static class Visitor {
        public abstract void visit(XQueryAST node, int visitType, int depth);
    }
}
