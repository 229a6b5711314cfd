/*
 * Represents one directed link in the mapping network: a source port, a destination port and a
 * style, which is scope, condition or mapping. The ports can be set at construction or later
 * through the setters, while the style is fixed for the life of the object. Equality and hashing
 * both depend on whether the source node is a transforming node, so such links are told apart by
 * their source port alone. The text form names both ends and their paths, and printLink sends it
 * to the debug log.
 */
package oracle.xquery.mapper.core.mapper.network.impl;

import oracle.xquery.mapper.core.common.util.Debug;
import oracle.xquery.mapper.core.mapper.network.ILink;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.IPort;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.ISourcingNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ITransformingNode;

/**
 * Default link implementation. Two links are equal if their style is identical and their source and destination
 * ports are equal; when both source nodes are transforming nodes, only the source ports are compared.
 * 
 */
public class Link implements ILink {

	private IPort m_sourcePort;

	private IPort m_destPort;

	private Style m_style;

	/**
	 * Leaves both ports null, so setSourcePort and setDestinationPort must be called before
	 * equals, hashCode or toString, which all dereference the ports.
	 */
	protected Link(Style style) {
		m_style = style;
	}

	protected Link(IPort source, IPort destination, Style style) {
		m_sourcePort = source;
		m_destPort = destination;
		m_style = style;
	}

	@Override
	public void setSourcePort(IPort port) {
		m_sourcePort = port;
	}

	@Override
	public IPort getSourcePort() {
		return m_sourcePort;
	}

	@Override
	public void setDestinationPort(IPort port) {
		m_destPort = port;
	}

	@Override
	public IPort getDestinationPort() {
		return m_destPort;
	}

	@Override
	public Style getStyle() {
		return m_style;
	}

	@Override
	public ILink createCopy() {
		// The copy holds the same port objects as this link, not copies of them, so changes made
		// through a port are seen by both links.
		return new Link(m_sourcePort, m_destPort, m_style);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ILink) {
			ILink other = (ILink)o;

			// The style is checked first, so links with different styles are never equal, even
			// when they join the same ports.
			if ( m_style.equals(other.getStyle()) ) {
				// Two ILink objects are equivalent if their ports are equivalent.
				// Special case: when both source nodes are transforming nodes, only the source ports are compared
				if ( (m_sourcePort.getNode() instanceof ITransformingNode && other.getSourcePort().getNode() instanceof ITransformingNode) ) {
					    return (m_sourcePort.equals(other.getSourcePort()));
				}
				return m_sourcePort.equals(other.getSourcePort()) && m_destPort.equals(other.getDestinationPort());
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		int hashcode = 17;

		// When this link's source node is a transforming node, the destination contributes 0, in
		// line with equals ignoring the destination in that case.
		int destHash = m_sourcePort.getNode() instanceof ITransformingNode ? 0 : m_destPort.hashCode();
		// Integer arithmetic with truncating division: with style hash 5, source hash 10 and
		// destHash 0, the result is 37 * (5 + 10 + 0 + 17) / 17 = 1184 / 17 = 69.
		return 37* (m_style.hashCode() + m_sourcePort.hashCode() + destHash + hashcode) / 17;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		// SCOPE and CONDITION get their own labels, and any other style is written as a mapping
		// link.
		builder.append(getStyle() == ILink.Style.SCOPE? "LINK scope " : getStyle() == ILink.Style.CONDITION? "LINK condition " : "LINK mapping ");
		builder.append(":");

		IPort srcPort   = getSourcePort();
		INwNode srcNode = srcPort.getNode();
		builder.append(" {{ ");
		// A transforming source is shown by its name and a sourcing source by its tree type; any
		// other node gets only the word "sourcing".
		if (srcNode instanceof ITransformingNode) {
			builder.append("transform ");
			builder.append(((ITransformingNode)srcNode).getName());
		} else if (srcNode instanceof ISourcingNode) {
			builder.append("sourcing ");
			builder.append(srcNode.getTreeType());
		} else {
			builder.append("sourcing ");
		}
		builder.append(": path ");
		builder.append(srcPort.getPath());
		builder.append(" }} ");

		IPort tgtPort   = getDestinationPort();
		INwNode tgtNode = tgtPort.getNode();
		builder.append(": {{ ");
		// An argument target is shown by its index and the name of its parent, which this cast
		// requires to be an ITransformingNode; every other target is written as a return with its
		// tree type.
		if (tgtNode instanceof AbstractFunctionCall.ArgumentNode) {
			builder.append("transform arg");
			builder.append(((AbstractFunctionCall.ArgumentNode)tgtNode).getArgumentIndex());
			builder.append(" of ");
			builder.append(((ITransformingNode)tgtNode.getParent()).getName());
		} else {
			builder.append("return ");
			builder.append(tgtNode.getTreeType());
		}
		builder.append(": path ");
		builder.append(tgtPort.getPath());
		builder.append(" }}");

		return builder.toString();
	}

	public void printLink() {
		// Logs at debug level 4.
		Debug.write((short) 4, toString());
	}
}
