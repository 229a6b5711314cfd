/* Stand-in for the XQuery engine's group type node (oracle.xml.xquery.types), written from this project's calls. */
package oracle.xml.xquery.types;

import java.util.Arrays;
import java.util.List;

/** A group of type nodes: sequence, choice, all or star. */
public abstract class XQueryTypeNonLeafNode extends XQueryTypeNode {
    private final List<XQueryTypeNode> m_children;

    protected XQueryTypeNonLeafNode(XQueryTypeNode... children) {
        m_children = Arrays.asList(children);
    }

    public List<XQueryTypeNode> getChildren() {
        return m_children;
    }
}
