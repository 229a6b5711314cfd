/* Stand-in for the XQuery engine's compiled tree node (oracle.xml.xquery.compiler), written from this project's calls. */
package oracle.xml.xquery.compiler;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;

/** A compiled node, hung on the syntax node it was compiled from. */
public class TreeNode {
    private XQuerySourceLocation m_sourceLocation;
    private XQueryAST m_syntaxNode;

    public XQuerySourceLocation getSourceLocation() {
        return m_sourceLocation;
    }

    /** Sets where in the query this node was written. */
    public void setSourceLocation(XQuerySourceLocation location) {
        m_sourceLocation = location;
    }

    /** The syntax node this node was last hung on. */
    public XQueryAST getSyntaxNode() {
        return m_syntaxNode;
    }

    public void setSyntaxNode(XQueryAST node) {
        m_syntaxNode = node;
    }
}
