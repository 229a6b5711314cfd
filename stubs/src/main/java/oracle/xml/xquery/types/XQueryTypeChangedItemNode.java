/* Stand-in for the XQuery engine's changed-item type node (oracle.xml.xquery.types), written from this project's calls. */
package oracle.xml.xquery.types;

/** An item whose type was changed by an update or a transform; its type is that of the item. */
public class XQueryTypeChangedItemNode extends XQueryTypeNode {
    private final XQueryTypeNode m_item;

    /** The changed item of the given type. */
    public XQueryTypeChangedItemNode(XQueryTypeNode item) {
        m_item = item;
    }

    public int kind() {
        return KIND_CHANGED_ITEM;
    }

    public XQueryTypeNode effectiveTypeNode() {
        return m_item;
    }

    public String toString() {
        return String.valueOf(m_item);
    }
}
