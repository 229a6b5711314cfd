/*
 * Declares a container that exposes its mappings, each link keyed to a pair of network nodes, and
 * accepts new link-to-pair mappings.
 */
package oracle.xquery.mapper.core.mapper.hierarchical;

import java.util.Map;

import oracle.xml.xquery.util.Pair;
import oracle.xquery.mapper.core.mapper.network.ILink;
import oracle.xquery.mapper.core.mapper.network.INwNode;

public interface IMappingsContainerModel {

    public Map<ILink, Pair<INwNode, INwNode>> getMappings();

    public void addMapping(final ILink link, final Pair<INwNode, INwNode> mapping);
}
