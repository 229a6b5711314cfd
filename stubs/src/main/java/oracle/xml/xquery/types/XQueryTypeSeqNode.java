/* Stand-in for the XQuery engine's sequence type node (oracle.xml.xquery.types), written from this project's calls. */
package oracle.xml.xquery.types;

/** (first, second); also "x+" as (x, x*). */
public class XQueryTypeSeqNode extends XQueryTypeNonLeafNode {
    private boolean m_plus;

    /** The sequence (first, second). */
    public XQueryTypeSeqNode(XQueryTypeNode first, XQueryTypeNode second) {
        super(first, second);
    }

    /** x+ */
    static XQueryTypeSeqNode plus(XQueryTypeNode x) {
        XQueryTypeSeqNode node = new XQueryTypeSeqNode(x, new XQueryTypeStarNode(x));
        node.m_plus = true;
        return node;
    }

    public int kind() {
        return KIND_SEQUENCE;
    }

    public XQueryTypeNode plusTypeNode() {
        return m_plus ? getChildren().get(0) : null;
    }

    public XQueryTypeNode primeTypeNode() {
        return m_plus ? getChildren().get(0).primeTypeNode() : this;
    }

    public int quantifier() {
        return m_plus ? QUANT_PLUS : QUANT_ONE;
    }

    public String toString() {
        return m_plus ? getChildren().get(0) + "+" : "(" + getChildren().get(0) + ", " + getChildren().get(1) + ")";
    }
}
