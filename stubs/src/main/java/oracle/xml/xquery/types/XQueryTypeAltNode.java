/* Stand-in for the XQuery engine's choice type node (oracle.xml.xquery.types), written from this project's calls. */
package oracle.xml.xquery.types;

/** (first | second); also "x?" as (x | empty-sequence()). */
public class XQueryTypeAltNode extends XQueryTypeNonLeafNode {
    private final String m_label;

    /** The choice (first | second); label names a built-in choice (item, node), else null. */
    public XQueryTypeAltNode(String label, XQueryTypeNode first, XQueryTypeNode second) {
        super(first, second);
        m_label = label;
    }

    public int kind() {
        return KIND_CHOICE;
    }

    public XQueryTypeNode questionTypeNode() {
        return getChildren().get(1) == EMPTY_SEQ ? getChildren().get(0) : null;
    }

    public XQueryTypeNode primeTypeNode() {
        XQueryTypeNode q = questionTypeNode();
        return q != null ? q.primeTypeNode() : this;
    }

    public int quantifier() {
        XQueryTypeNode q = questionTypeNode();
        if (q == null) {
            return QUANT_ONE;
        }
        int inner = q.quantifier();
        return inner == QUANT_ONE || inner == QUANT_QUESTION ? QUANT_QUESTION : QUANT_STAR;
    }

    public String toString() {
        if (m_label != null) {
            return m_label;
        }
        XQueryTypeNode q = questionTypeNode();
        return q != null ? q + "?" : "(" + getChildren().get(0) + " | " + getChildren().get(1) + ")";
    }
}
