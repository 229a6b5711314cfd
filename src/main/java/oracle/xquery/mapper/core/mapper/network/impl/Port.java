package oracle.xquery.mapper.core.mapper.network.impl;

import javax.swing.tree.TreePath;

import oracle.xquery.mapper.core.mapper.network.ILink;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.IPort;
import oracle.xquery.mapper.core.mapper.network.nodes.ITransformingNode;
import oracle.xquery.mapper.core.model.util.XPath;

/**
 * A connection point of a node for one link, addressed by a tree path and marked as an input or
 * output port.
 */
public class Port
    implements IPort
{
    /**
     * Constructs a port with a node, a link and a tree path.
     * 
     * @param node
     *            the parent node of a port
     * @param link
     *            the link that attaches the parent node of the port
     * @param path
     *            the node's position that is addressed by this port
     * @param type
     *            the role of a port (input or output port)
     */
    protected Port(INwNode node, ILink link, TreePath path, IPort.Type type)
    {
        // This constructor leaves m_xPath null, so getXPath returns null for such ports.
        m_node = node;
        m_link = link;
        m_path = path;
        m_type = type;
    }

    /**
     * Constructs a port with a node, a link and an XPath.
     * 
     * @param node
     *            the parent node of a port
     * @param link
     *            the link that attaches the parent node of the port
     * @param xpath
     *            represents the node's position that is addressed by this port
     * @param type
     *            the role of a port (input or output port)
     */
    protected Port(INwNode node, ILink link, XPath xpath, IPort.Type type)
    {
        m_node = node;
        m_link = link;
        m_xPath = xpath;
        m_type = type;

        // The XPath is resolved against the node's own tree type. Node must be non-null here.
        if (xpath != null) {
            m_path = xpath.getTypeTreePath(node.getTreeType());
        }

        // Falls back to a one-element path of the tree type when there is no XPath or it does not
        // resolve. This constructor therefore never leaves m_path null.
        if (m_path == null) {
            m_path = new TreePath(node.getTreeType());
        }     
    }

    public INwNode getNode()
    {
        return m_node;
    }

    public ILink getLink()
    {
        return m_link;
    }

    public TreePath getPath()
    {
        return m_path;
    }

    public XPath getXPath()
    {
        return m_xPath;
    }

    public IPort.Type getType()
    {
        return m_type;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof IPort == false)
            return false;
        IPort other = (IPort)obj;

        // An input port never equals an output port. The link and the XPath are never compared.
        if (m_type == other.getType()) {

            // transforming nodes can have several ports (paths),
            // so only the nodes themselves are compared
            if (m_node instanceof ITransformingNode
                && other.getNode() instanceof ITransformingNode)
                return m_node.equals(other.getNode());

            if ((m_node.equals(other.getNode())) && (m_path.equals(other.getPath())))
                return true;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Sums the hashes of the path elements (skipped for transforming nodes, whose ports are
        // compared by node only), then adds the type ordinal and the node hash. For
        // example, element hashes 5 and 7, ordinal 1 and node hash 10 give i = 40, and 37 * 40 /
        // 17 = 87 by integer division.
        int i = 17;
        if (m_path != null && !(m_node instanceof ITransformingNode)) {
            for (Object pathElem : m_path.getPath()) {
                i += pathElem.hashCode();
            }
        }
        i += m_type.ordinal() + m_node.hashCode();
        return 37 * i / 17;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        switch (m_type)
        {
        case INPUT_PORT:
            sb.append("IN");
            break;
        case OUTPUT_PORT:
            sb.append("OUT");
            break;
        }

        if (m_node != null)
            sb.append("; Node={").append(m_node.toString()).append("}");
        if (m_path != null)
            sb.append("; Path={").append(m_path.toString()).append("}");

        return sb.toString();
    }

    private INwNode m_node;
    private ILink m_link;
    private TreePath m_path;
    private XPath m_xPath;
    private IPort.Type m_type;
}
