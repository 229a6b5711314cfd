/* Stand-in for the XQuery engine's star type node (oracle.xml.xquery.types), written from this project's calls. */
package oracle.xml.xquery.types;

/** x*: zero or more. */
public class XQueryTypeStarNode extends XQueryTypeNonLeafNode {
    /** Zero or more of operand. */
    public XQueryTypeStarNode(XQueryTypeNode operand) {
        super(operand);
    }

    public int kind() {
        return KIND_STAR;
    }

    public XQueryTypeNode starTypeNode() {
        return getChildren().get(0);
    }

    public XQueryTypeNode primeTypeNode() {
        return getChildren().get(0).primeTypeNode();
    }

    public int quantifier() {
        return QUANT_STAR;
    }

    public String toString() {
        return getChildren().get(0) + "*";
    }
}
