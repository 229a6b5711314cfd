/* Stand-in for the XQuery engine's all-group type node (oracle.xml.xquery.types), written from this project's calls. */
package oracle.xml.xquery.types;

/** (first & second): both, in either order (xs:all). */
public class XQueryTypeShuffleNode extends XQueryTypeNonLeafNode {
    /** The all group of first and second. */
    public XQueryTypeShuffleNode(XQueryTypeNode first, XQueryTypeNode second) {
        super(first, second);
    }

    public int kind() {
        return KIND_ALL;
    }

    public String toString() {
        return "(" + getChildren().get(0) + " & " + getChildren().get(1) + ")";
    }
}
